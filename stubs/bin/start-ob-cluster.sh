#!/usr/bin/env bash
# Stand-in host: an OB cluster on loopback (com.veldevel.stubs.hosts.StandinCluster): starts MariaDB
# (start-mariadb.sh, port MARIADB_PORT, 3306), loads the schema of database oceanbase, starts the observers
# (relays in front of MariaDB) and the config server, registers the observers, prints the config URL and
# leaves the cluster running in the background (pid in $OB_CLUSTER_DIR/cluster.pid; stop with kill).
# Options go to StandinCluster: --cluster obcluster --tenant obtenant --observers 2 --observer-port 2881
# --config-port 8080 (0 = free ports) --server-version 3.2.3.
set -euo pipefail
cd "$(dirname "$0")/../.."
port=${MARIADB_PORT:-3306}
dir=${OB_CLUSTER_DIR:-/tmp/backend-ob-cluster-$port}
mkdir -p "$dir"
MARIADB_PORT=$port stubs/bin/start-mariadb.sh
if [ -f "$dir/cluster.pid" ] && kill -0 "$(cat "$dir/cluster.pid")" 2>/dev/null; then
  echo "already running (pid $(cat "$dir/cluster.pid")):"; cat "$dir/cluster.log"; exit 0
fi
mvn -B -q -pl stubs -am -DskipTests package dependency:build-classpath -Dmdep.includeScope=runtime \
  -Dmdep.outputFile=target/runtime.classpath >"$dir/build.log" 2>&1 || { cat "$dir/build.log" >&2; exit 1; }
nohup java -cp "stubs/target/classes:$(cat stubs/target/runtime.classpath)" com.veldevel.stubs.hosts.StandinCluster \
  --mariadb-port "$port" "$@" >"$dir/cluster.log" 2>&1 &
echo $! >"$dir/cluster.pid"
for _ in $(seq 1 30); do
  if grep -qs '^tenants:' "$dir/cluster.log"; then cat "$dir/cluster.log"; exit 0; fi
  kill -0 "$(cat "$dir/cluster.pid")" 2>/dev/null || break
  sleep 1
done
cat "$dir/cluster.log" >&2; echo "the OB cluster stand-in did not start" >&2; exit 1
