#!/usr/bin/env bash
# Usage: bash stubs/with-servers.sh COMMAND...
# Runs COMMAND (from the project root) while the stand-in servers of stubs/server.py
# listen on 127.0.0.1:443 (services.api-host.example) and 127.0.0.1:80 (is.gd).
# Data: $STUB_CONFIG / $STUB_ARTICLES, else stubs/sample/*.json, copied to target/stub-data/
# with the API's shared secret (stubs/sample/secret); the server re-reads them per request.
# Server log: target/stubs/server.log.
set -euo pipefail
[ $# -gt 0 ] || { echo "usage: bash stubs/with-servers.sh COMMAND..." >&2; exit 2; }
orig=$PWD
abs() { case "$1" in /*) echo "$1" ;; *) echo "$orig/$1" ;; esac; }
config=$(abs "${STUB_CONFIG:-}"); articles=$(abs "${STUB_ARTICLES:-}")
cd "$(dirname "${BASH_SOURCE[0]}")/.."
[ -n "${STUB_CONFIG:-}" ] || config=stubs/sample/config.json
[ -n "${STUB_ARTICLES:-}" ] || articles=stubs/sample/articles.json

S=target/stubs D=target/stub-data
mkdir -p "$S" "$D"
if [ ! -f "$S/truststore.p12" ] || [ ! -f "$S/key.pem" ] || [ ! -f "$S/cert.pem" ]; then
  rm -f "$S/truststore.p12" "$S/key.pem" "$S/cert.pem"
  openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 825 \
    -keyout "$S/key.pem" -out "$S/cert.pem" -subj "/CN=services.api-host.example" \
    -addext "subjectAltName=DNS:services.api-host.example,DNS:is.gd" 2>/dev/null
  keytool -importcert -noprompt -alias stand-in -file "$S/cert.pem" \
    -keystore "$S/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
fi
cp "$config" "$D/config.json"
cp "$articles" "$D/articles.json"
cp stubs/sample/secret "$D/secret"

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
for port in 443 80; do
  if port_open "$port"; then echo "with-servers: port $port is already in use" >&2; exit 1; fi
done

python3 stubs/server.py --cert "$S/cert.pem" --key "$S/key.pem" --config "$D/config.json" \
  --articles "$D/articles.json" --secret-file "$D/secret" >"$S/server.log" 2>&1 &
server_pid=$!
trap 'kill "$server_pid" 2>/dev/null; wait "$server_pid" 2>/dev/null || true' EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

for _ in $(seq 100); do
  kill -0 "$server_pid" 2>/dev/null || break
  if port_open 443 && port_open 80; then ready=1; break; fi
  sleep 0.1
done
if [ -z "${ready:-}" ]; then
  echo "with-servers: stand-in servers did not start (see $S/server.log):" >&2
  cat "$S/server.log" >&2
  exit 1
fi

set +e
"$@"
status=$?
exit "$status"
