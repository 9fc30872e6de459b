INSERT INTO t_roles (id_roles, descripcion) VALUES (1, 'user'), (2, 'admin') ON CONFLICT DO NOTHING;
SELECT setval('t_roles_id_roles_seq', (SELECT MAX(id_roles) FROM t_roles));

INSERT INTO t_carpeta (nombre) VALUES ('MAQUINARIAS'), ('QUÍMICOS'), ('CARTERA'), ('PEDIDOS'),
    ('DIRECCIONES-MAQUINARIAS'), ('DIRECCIONES-QUIMICOS') ON CONFLICT DO NOTHING;

INSERT INTO t_documento (id_documento, nombre, descripcion) VALUES (1, 'Catálogo de químicos', 'Características de los productos químicos') ON CONFLICT DO NOTHING;
SELECT setval('t_documento_id_documento_seq', (SELECT MAX(id_documento) FROM t_documento));

INSERT INTO lhia_ixlalix.t_informacion (id_informacion, id_documento, fecha, entrenado) VALUES (1, 1, NOW(), true) ON CONFLICT DO NOTHING;
SELECT setval('lhia_ixlalix.t_informacion_id_informacion_seq', (SELECT MAX(id_informacion) FROM lhia_ixlalix.t_informacion));
