CREATE SCHEMA IF NOT EXISTS lhia_ixlalix;

CREATE TABLE IF NOT EXISTS t_carpeta (
    id_carpeta BIGSERIAL PRIMARY KEY,
    nombre VARCHAR(255) UNIQUE
);

CREATE TABLE IF NOT EXISTS t_roles (
    id_roles BIGSERIAL PRIMARY KEY,
    descripcion VARCHAR(255) UNIQUE
);

CREATE TABLE IF NOT EXISTS t_usuarios (
    id_usuario BIGSERIAL PRIMARY KEY,
    usuario VARCHAR(255) UNIQUE,
    id_roles BIGINT REFERENCES t_roles (id_roles)
);

CREATE TABLE IF NOT EXISTS t_usuarios_gestion (
    id_usuarios_gestion BIGSERIAL PRIMARY KEY,
    id_gestor BIGINT REFERENCES t_usuarios (id_usuario),
    id_gestionado BIGINT REFERENCES t_usuarios (id_usuario)
);

CREATE TABLE IF NOT EXISTS t_conversacion (
    id_conversacion BIGSERIAL PRIMARY KEY,
    identificador VARCHAR(255),
    usuario VARCHAR(255),
    fecha TIMESTAMP,
    id_roles INTEGER,
    id_usuario BIGINT REFERENCES t_usuarios (id_usuario)
);

CREATE TABLE IF NOT EXISTS t_conversacion_detalle (
    id_conversacion_detalle BIGSERIAL PRIMARY KEY,
    rol VARCHAR(50),
    mensaje TEXT,
    score DOUBLE PRECISION NOT NULL DEFAULT 0,
    tokens BIGINT NOT NULL DEFAULT 0,
    system TEXT,
    fecha TIMESTAMP,
    pregunta TEXT,
    id_conversacion BIGINT REFERENCES t_conversacion (id_conversacion),
    id_carpeta BIGINT REFERENCES t_carpeta (id_carpeta)
);

CREATE TABLE IF NOT EXISTS t_actividad (
    id_actividad BIGSERIAL PRIMARY KEY,
    pregunta TEXT,
    respuesta TEXT,
    fecha TIMESTAMP,
    id_conversacion BIGINT REFERENCES t_conversacion (id_conversacion),
    id_carpeta BIGINT REFERENCES t_carpeta (id_carpeta)
);

CREATE TABLE IF NOT EXISTS t_calificacion (
    id_calificacion BIGSERIAL PRIMARY KEY,
    calificacion VARCHAR(255),
    fecha TIMESTAMP,
    pregunta TEXT,
    respuesta TEXT,
    respuesta_esperada TEXT,
    enviado BOOLEAN,
    calificacion_actualizada VARCHAR(255),
    id_conversacion BIGINT REFERENCES t_conversacion (id_conversacion)
);

CREATE TABLE IF NOT EXISTS t_documento (
    id_documento BIGSERIAL PRIMARY KEY,
    nombre VARCHAR(255),
    descripcion TEXT,
    generado BIGINT NOT NULL DEFAULT 0,
    id_carpeta BIGINT REFERENCES t_carpeta (id_carpeta)
);

CREATE TABLE IF NOT EXISTS t_documento_roles (
    id_documento_roles BIGSERIAL PRIMARY KEY,
    id_documento BIGINT REFERENCES t_documento (id_documento),
    id_roles BIGINT REFERENCES t_roles (id_roles)
);

CREATE TABLE IF NOT EXISTS t_seccion_documento (
    id_seccion_documento BIGSERIAL PRIMARY KEY,
    embedding TEXT,
    generado BIGINT,
    texto TEXT,
    score DOUBLE PRECISION NOT NULL DEFAULT 0,
    id_documento BIGINT REFERENCES t_documento (id_documento)
);

CREATE TABLE IF NOT EXISTS t_actualizaciones (
    id_actualizacion BIGSERIAL PRIMARY KEY,
    id_documento BIGINT REFERENCES t_documento (id_documento),
    porcentaje VARCHAR(50),
    fecha TIMESTAMP,
    estado VARCHAR(255),
    observacion TEXT
);

CREATE TABLE IF NOT EXISTS t_documentos_entrenados (
    id BIGSERIAL PRIMARY KEY,
    nombre VARCHAR(255),
    fecha TIMESTAMP,
    estado CHAR(1)
);

CREATE TABLE IF NOT EXISTS t_dispositivos (
    id BIGSERIAL PRIMARY KEY,
    identificador VARCHAR(255) UNIQUE,
    dispositivo VARCHAR(255),
    descripcion VARCHAR(255),
    activo BOOLEAN,
    created_at TIMESTAMP,
    updated_at TIMESTAMP,
    modified_by VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_dispositivo_sesion (
    id BIGSERIAL PRIMARY KEY,
    id_dispositivo BIGINT REFERENCES t_dispositivos (id),
    fecha TIMESTAMP
);

CREATE OR REPLACE VIEW view_dispositivo_activo AS
SELECT d.id AS dispositivo_id,
       d.identificador AS dispositivo_identificador,
       d.created_at AS dispositivo_created_at,
       d.updated_at AS dispositivo_updated_at,
       d.modified_by AS dispositivo_modified_by,
       d.descripcion AS dispositivo_descripcion,
       d.activo AS dispositivo_activo,
       d.dispositivo
FROM t_dispositivos d
WHERE d.activo;

CREATE TABLE IF NOT EXISTS lhia_ixlalix.t_informacion (
    id_informacion BIGSERIAL PRIMARY KEY,
    id_documento BIGINT REFERENCES t_documento (id_documento),
    fecha TIMESTAMP,
    entrenado BOOLEAN
);

CREATE TABLE IF NOT EXISTS lhia_ixlalix.t_caracteristicas_quimicos (
    id_caracteristicas_quimicos BIGSERIAL PRIMARY KEY,
    codigo_producto VARCHAR(255),
    descripcion TEXT,
    categoria VARCHAR(255),
    linea VARCHAR(255),
    grupo VARCHAR(255),
    marca VARCHAR(255),
    kilo_litros DOUBLE PRECISION,
    sub_marca VARCHAR(255),
    tipo_marca VARCHAR(255),
    codigo_venta VARCHAR(255),
    precio_iva DOUBLE PRECISION,
    estado VARCHAR(50),
    id_informacion BIGINT REFERENCES lhia_ixlalix.t_informacion (id_informacion)
);
