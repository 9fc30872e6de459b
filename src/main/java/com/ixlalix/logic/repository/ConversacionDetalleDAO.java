/*
 * Repository for ConversacionDetalle message rows. It sums token use over a period and fetches the
 * recent messages of one conversation within one folder, identified by folder name. Every history
 * query orders by id descending, so results come newest first.
 */
package com.ixlalix.logic.repository;

import com.ixlalix.logic.dto.ConversacionDetalleDTO;
import com.ixlalix.logic.model.ConversacionDetalle;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ConversacionDetalleDAO extends JpaRepository<ConversacionDetalle, Long>{
    /**
     * Returns the token sum as a String. SUM over no rows yields null, so an empty window gives
     * null.
     */
    @Query("select sum(cd.tokens) from ConversacionDetalle cd where cd.fecha >= :fecha1 and cd.fecha <= :fecha2")
    String obtenerTokens(@Param("fecha1") LocalDateTime fecha1, @Param("fecha2") LocalDateTime fecha2);
    
    /**
     * Returns at most the four latest details of the conversation with this identificador in the
     * folder named carpeta.
     */
    @Query("select cd from ConversacionDetalle cd, Carpeta c where cd.conversacion.identificador = :identificador and cd.carpeta.id_carpeta = c.id_carpeta and c.nombre=:carpeta order by cd.idConversacionDetalle DESC limit 4")
    public List<ConversacionDetalle> obtenerConversacion(@Param("carpeta") String carpeta,@Param("identificador") String identificador);

    /**
     * Uses the same filter as obtenerConversacion, capped at 20 rows.
     */
    @Query("select cd from ConversacionDetalle cd, Carpeta c where cd.conversacion.identificador = :identificador and cd.carpeta.id_carpeta = c.id_carpeta and c.nombre=:carpeta order by cd.idConversacionDetalle DESC limit 20")
    public List<ConversacionDetalle> obtenerConversacionCompleta(@Param("carpeta") String carpeta,@Param("identificador") String identificador);
    

    /**
     * Native SQL that reads t_actividad rather than the detail table and also requires the
     * conversation's user to be usuario. Aliases map id_actividad, respuesta and the role
     * description onto ConversacionDetalleDTO fields. Returns the three newest rows first.
     */
    @Query(value="select ta.id_actividad as idConversacionDetalle, ta.fecha as fecha, ta.respuesta as mensaje, tr.descripcion as rol, ta.pregunta as pregunta "+
        "from t_actividad ta , t_conversacion tc, t_usuarios tu , t_roles tr, t_carpeta tca where ta.id_conversacion= tc.id_conversacion and tc.id_usuario=tu.id_usuario and tu.id_roles = tr.id_roles and ta.id_carpeta = tca.id_carpeta and tu.usuario =:usuario and tca.nombre =:carpeta and tc.identificador=:identificador order by ta.id_actividad desc limit 3",nativeQuery=true)
    public List<ConversacionDetalleDTO> obtenerUltimas3Conversacion(@Param("usuario") String usuario,@Param("carpeta") String carpeta,@Param("identificador") String identificador);
}
