#!/usr/bin/env bash
# Stand-in host: a MariaDB server from Debian's packages, on loopback only, with grant tables skipped
# (the stand-in does not check passwords). Port and data folder: MARIADB_PORT (3306), MARIADB_DATA.
set -euo pipefail
port=${MARIADB_PORT:-3306}
data=${MARIADB_DATA:-/tmp/backend-mariadb-$port}
if mariadb-admin --protocol=tcp -h127.0.0.1 -P"$port" -uroot ping >/dev/null 2>&1; then exit 0; fi
if [ ! -d "$data/mysql" ]; then
  mkdir -p "$data"
  mariadb-install-db --no-defaults --datadir="$data" --user=root --auth-root-authentication-method=normal >/dev/null
fi
nohup mariadbd --no-defaults --user=root --datadir="$data" --bind-address=127.0.0.1 --port="$port" \
  --socket="$data/mysqld.sock" --pid-file="$data/mysqld.pid" --skip-grant-tables \
  --max-connections=1000 >"$data/mysqld.log" 2>&1 &
for _ in $(seq 1 60); do
  mariadb-admin --protocol=tcp -h127.0.0.1 -P"$port" -uroot ping >/dev/null 2>&1 && exit 0
  sleep 1
done
echo "MariaDB did not start; see $data/mysqld.log" >&2; exit 1
