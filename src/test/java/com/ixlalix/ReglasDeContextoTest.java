package com.ixlalix;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ixlalix.logic.data.ClienteVendedor;
import com.ixlalix.logic.dto.EstadoEntregaDto;
import com.ixlalix.logic.service.MetodosAsincronosService;
import com.ixlalix.logic.service.MilvusService;
import com.ixlalix.logic.service.impl.ClienteServiceImp;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The rules that decide what goes into the chats' context, on the company APIs' stand-in data.
 */
class ReglasDeContextoTest extends PruebaApi {

    @Autowired
    private ClienteServiceImp clienteService;

    @Autowired
    private MilvusService milvusService;

    @Autowired
    private MetodosAsincronosService metodosAsincronosService;

    private static Date dia(LocalDate fecha) {
        return Date.from(fecha.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void laCarteraSeParteEnVencidaYPorVencerSegunElDiaDeReferencia() {
        // TORRES owes 250.50 due 45 and 15 days ago, 250.50 in 15 days and 1180.00 in 30 days.
        assertThat(clienteService.obtenerInformacionClientes("jperez", dia(LocalDate.now())))
                .contains("Vencida: 501,00 ; Por Vencer: 1430,50 ; Total: 1931,50");
        assertThat(clienteService.obtenerInformacionClientes("jperez", dia(LocalDate.now().minusYears(1))))
                .contains("Vencida: 0,00 ; Por Vencer: 1931,50 ; Total: 1931,50");
        assertThat(clienteService.obtenerInformacionClientes("jperez", dia(LocalDate.now().plusYears(1))))
                .contains("Vencida: 1931,50 ; Por Vencer: 0,00 ; Total: 1931,50");
        // VERA PAZ owes 205.00 due today and 89.90 due tomorrow: neither is overdue yet.
        assertThat(clienteService.obtenerInformacionClientes("mlopez", dia(LocalDate.now())))
                .contains("Vencida: 0,00 ; Por Vencer: 294,90 ; Total: 294,90");
        // The portfolio and credit requests of psanchez's first client fail; the next client still comes.
        assertThat(clienteService.obtenerInformacionClientes("psanchez", dia(LocalDate.now())))
                .contains("Error obteniendo datos para cliente: 0990011122001", "Cliente: SALAZAR RUIZ ANA");
    }

    @Test
    void losPedidosSeAgrupanSinPartirseEnTrozosDeHasta65000() {
        ClienteVendedor cliente = new ClienteVendedor();
        cliente.setNombreApellidoNombreComercial("CLIENTE GRANDE");
        List<EstadoEntregaDto> pedidos = List.of(pedido(30000), pedido(30000), pedido(30000), pedido(70000));

        List<String> trozos = ReflectionTestUtils.invokeMethod(milvusService, "construirChunksCliente", cliente, pedidos, new HttpHeaders());

        assertThat(trozos).hasSize(3);
        assertThat(trozos).allSatisfy(t -> assertThat(t.length()).isLessThanOrEqualTo(65000));
        assertThat(trozos.get(0).split("- Orden o pedido ", -1)).hasSize(3);
        assertThat(trozos.get(1).split("- Orden o pedido ", -1)).hasSize(2);
        assertThat(trozos.get(2)).startsWith("- Orden o pedido 0").contains(" ... [pedido compactado]");

        // Milvus measures the texto field in UTF-8 bytes: "Ñ" takes two.
        List<String> acentuados = ReflectionTestUtils.invokeMethod(milvusService, "construirChunksCliente", cliente,
                List.of(pedido(20000, "Ñ"), pedido(20000, "Ñ"), pedido(40000, "Ñ")), new HttpHeaders());
        assertThat(acentuados).hasSize(3).allSatisfy(t -> assertThat(t.getBytes(StandardCharsets.UTF_8).length)
                .isLessThanOrEqualTo(65000));
        assertThat(acentuados.get(2)).contains(" ... [pedido compactado]").doesNotContain("\uFFFD");
    }

    @Test
    void unaInsercionQueMilvusRechazaNoSeCuentaComoHecha() {
        ReflectionTestUtils.invokeMethod(milvusService, "crearColeccionSiNoExiste", "prueba_rechazo");
        List<Float> vector = Collections.nCopies(3072, 0.5f);
        // The cliente field holds at most 256 bytes.
        assertThatThrownBy(() -> ReflectionTestUtils.invokeMethod(milvusService, "insertarEnMilvus", "prueba_rechazo",
                "X".repeat(300), "texto", vector)).hasMessageContaining("Milvus insert failed");
    }

    /** An order with no valid number, so no detail is asked for, and a state text of that length. */
    private static EstadoEntregaDto pedido(int largo) {
        return pedido(largo, "X");
    }

    private static EstadoEntregaDto pedido(int largo, String letra) {
        EstadoEntregaDto pedido = new EstadoEntregaDto();
        pedido.setNumeroOrdenPedido("0");
        pedido.setDescripcionEstadoOrden(letra.repeat(largo));
        return pedido;
    }

    @Test
    void soloEntranLasLlegadasFuturasYLasBodegasConStock() {
        // MS-382/CORP arrives: 8 units in 15 days at Cuenca, 4 units 20 days ago at Quito.
        String llegadas = metodosAsincronosService.obtenerLlegadaProducto("MS-382/CORP", new Date()).join();
        assertThat(llegadas).contains("la cantidad a llegar es: 8").doesNotContain("la cantidad a llegar es: 4");
        assertThat(metodosAsincronosService.obtenerLlegadaProducto("MS-382/CORP", dia(LocalDate.now().minusYears(1)))
                .join()).contains("la cantidad a llegar es: 8", "la cantidad a llegar es: 4");

        // MS-250 has 6 units at Cuenca and none at Quito.
        assertThat(metodosAsincronosService.obtenerProductoPorCodigo("MS-250").join())
                .contains("BODEGA CUENCA").doesNotContain("BODEGA QUITO");
        assertThat(metodosAsincronosService.obtenerPrecioProductoPorCodigo("MS-382/CORP").join()).isEmpty();
    }
}
