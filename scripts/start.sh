#!/usr/bin/env bash
# Starts the stand-ins and the back end on port 8080, on PostgreSQL database ixlalix.
set -euo pipefail
source "$(dirname "$0")/entorno.sh"
iniciar_postgres ixlalix
iniciar_stubs
cd "$RAIZ"
mvn -q -B spring-boot:run
