#!/usr/bin/env bash
# Builds the library and runs every test. Starts a private PostgreSQL cluster (trust
# authentication, loopback only) for the DAO tests and stops it afterwards; installs Debian's
# postgresql first when it is missing.
set -eu
cd "$(dirname "$0")"
pgbin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)
if [ -z "$pgbin" ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
  pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
fi
export PGPORT=${PGPORT:-55432}
dir=$(mktemp -d)
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
[ "$(id -u)" = 0 ] && chown postgres "$dir"
as_pg "$pgbin/initdb" -D "$dir/data" --auth=trust -U postgres > "$dir/initdb.log"
as_pg "$pgbin/pg_ctl" -D "$dir/data" -l "$dir/server.log" -w \
  -o "-p $PGPORT -k $dir -c listen_addresses=127.0.0.1" start > /dev/null
trap 'as_pg "$pgbin/pg_ctl" -D "$dir/data" -m fast stop > /dev/null; rm -rf "$dir"' EXIT
mvn -B test "$@"
