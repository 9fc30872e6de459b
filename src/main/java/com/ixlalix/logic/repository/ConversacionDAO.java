/*
 * Repository for Conversacion. It checks and looks up conversations by identificador, counts
 * distinct users per role in a date window, and picks a user's latest conversation by highest id.
 */
package com.ixlalix.logic.repository;

import com.ixlalix.logic.data.UsuariosConsumo;
import com.ixlalix.logic.model.Conversacion;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ConversacionDAO extends JpaRepository<Conversacion, Long> {

    boolean existsByIdentificador(String identificador);
    
    /**
     * Native SQL that counts the distinct users per role among conversations dated in the
     * inclusive window, highest count first. Roles with no conversations in the window do not
     * appear.
     */
    @Query(value="select tr.id_roles AS id, tr.descripcion as rol, count( distinct tc.id_usuario) as usuarios "+
    "from t_conversacion tc, t_roles tr, t_usuarios tu  "+
    "where tr.id_roles=tu.id_roles and tu.id_usuario=tc.id_usuario "+
    "and tc.fecha >= :fecha1 and tc.fecha <= :fecha2 group by  tr.id_roles ORDER BY usuarios desc",nativeQuery= true)
    List<UsuariosConsumo> listadoUsuarios(@Param("fecha1") Date fecha1,@Param("fecha2") Date fecha2);

    /**
     * The Optional is empty when the user has no conversation; otherwise it holds the highest
     * idConversacion.
     */
    @Query("SELECT cv.idConversacion FROM Conversacion cv JOIN cv.usuarios u WHERE u.usuario = :user order by cv.idConversacion desc limit 1")
    public Optional<Long> findIdConversationByUser(String user);

    public Optional<Conversacion> findByIdentificador(String identificador);

    /**
     * Returns a list holding only the user's newest conversation, or an empty list.
     */
    @Query("SELECT c FROM Conversacion c, Usuarios u WHERE c.usuarios.id_usuario = u.id_usuario and u.usuario = :usuario order by c.idConversacion desc limit 1")
    public List<Conversacion> obtenerUltimaConversacion(String usuario);

    /**
     * Keeps only conversations that have an activity in the folder named nombre_carpeta, then
     * returns the one with the highest id. The join to activities can repeat a conversation before
     * the limit applies.
     */
    @Query("SELECT c FROM Conversacion c, Usuarios u, Actividad a, Carpeta ca WHERE c.usuarios.id_usuario = u.id_usuario and u.usuario = :usuario and a.id_conversacion.idConversacion = c.idConversacion and a.carpetas.id_carpeta = ca.id_carpeta and ca.nombre=:nombre_carpeta order by c.idConversacion desc limit 1")
    public List<Conversacion> obtenerUltimaConversacionCliente(String usuario, String nombre_carpeta);
}
