#!/usr/bin/env bash
# Host for 002's tests: a PostgreSQL server from Debian's packages, on loopback only, trusting local logins.
# Port and data folder: PGPORT (5432), PG_DATA. Superuser: postgres.
set -euo pipefail
port=${PGPORT:-5432}
data=${PG_DATA:-/tmp/backend-postgres-$port}
bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
if [ ! -f "$data/PG_VERSION" ]; then
  mkdir -p "$data"; chown postgres "$data"
  su postgres -c "$bin/initdb -D '$data' -U postgres --auth=trust" >/dev/null
fi
su postgres -c "$bin/pg_ctl -D '$data' -l '$data/server.log' -w status" >/dev/null 2>&1 && exit 0
su postgres -c "$bin/pg_ctl -D '$data' -l '$data/server.log' -w -o \"-h 127.0.0.1 -p $port -k /tmp\" start" >/dev/null
