# Shared by test.sh and start.sh (sourced, not run): brings up PostgreSQL and the stand-ins of
# stubs/, and stops on exit what it started.

RAIZ=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
PG_INICIADO=""
STUBS_PID=""

como_postgres() {
    if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else sudo -u postgres "$@"; fi
}

# Installs PostgreSQL when missing, starts its cluster when down, and makes the user ixlalix and the
# database given as $1 (recreated from scratch when $2 is "nueva").
iniciar_postgres() {
    local base=$1
    if ! command -v pg_lsclusters >/dev/null || ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
        echo "Instalando PostgreSQL"
        apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
    fi
    if [ -z "$(pg_lsclusters -h)" ]; then
        pg_createcluster "$(ls /usr/lib/postgresql | sort -n | tail -1)" main >/dev/null
    fi
    read -r version cluster _ estado _ < <(pg_lsclusters -h | head -1)
    if [ "$estado" != online ]; then
        pg_ctlcluster "$version" "$cluster" start
        PG_INICIADO="$version $cluster"
    fi
    como_postgres psql -q -c "DO \$\$ BEGIN IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'ixlalix') THEN CREATE ROLE ixlalix LOGIN PASSWORD 'ixlalix'; END IF; END \$\$;"
    if [ "${2:-}" = nueva ]; then
        como_postgres dropdb --if-exists "$base"
    fi
    if [ -z "$(como_postgres psql -tAc "SELECT 1 FROM pg_database WHERE datname = '$base'")" ]; then
        como_postgres createdb -O ixlalix "$base"
    fi
}

# Builds and starts the stand-ins (Milvus, sign-in, OpenAI-compatible API, vector service, company
# APIs) and waits until each port answers.
iniciar_stubs() {
    mvn -q -B -f "$RAIZ/stubs/pom.xml" package
    java -cp "$RAIZ/stubs/target/classes:$RAIZ/stubs/target/lib/*" stubs.Stubs "$RAIZ/stubs/data" \
        > "$RAIZ/stubs/target/stubs.log" 2>&1 &
    STUBS_PID=$!
    for puerto in 19530 8180 8181 8182 8183; do
        for _ in $(seq 60); do
            (: <> "/dev/tcp/127.0.0.1/$puerto") 2>/dev/null && break
            kill -0 "$STUBS_PID" 2>/dev/null || { cat "$RAIZ/stubs/target/stubs.log"; return 1; }
            sleep 1
        done
    done
}

detener() {
    [ -n "$STUBS_PID" ] && kill "$STUBS_PID" 2>/dev/null
    [ -n "$PG_INICIADO" ] && pg_ctlcluster $PG_INICIADO stop
    return 0
}
trap detener EXIT
