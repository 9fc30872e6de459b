#!/usr/bin/env bash
# Builds and runs the tests on PostgreSQL (a fresh database ixlalix_test) and the stand-ins.
set -euo pipefail
source "$(dirname "$0")/entorno.sh"
iniciar_postgres ixlalix_test nueva
iniciar_stubs
cd "$RAIZ"
SPRING_DATASOURCE_URL=jdbc:postgresql://localhost:5432/ixlalix_test mvn -B test
