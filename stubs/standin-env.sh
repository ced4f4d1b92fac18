#!/usr/bin/env bash
# Writes what the JVM needs to reach the stand-in exchanges on this machine: a hosts file that
# maps the exchanges' host names to 127.0.0.1 (with localhost and this machine's own name), and
# a self-signed certificate for those names in a key store that serves both as the stand-in's
# key store and as the programs' trust store.
set -e
dir="$(cd "$(dirname "$0")" && pwd)/target/standin"
mkdir -p "$dir"
names="www.betfair.com www.betdaq.com betdaq.co.uk www.betdaq.co.uk www.betliner.com www.wbx.com www.google.com api.betdaq.com api.betfair.com"
echo "127.0.0.1 localhost $(uname -n) $names" > "$dir/hosts"
if [ ! -f "$dir/standin.jks" ]; then
  san=$(for n in $names; do printf 'dns:%s,' "$n"; done)
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=standin" -ext "san=${san%,}" -keystore "$dir/standin.jks" \
    -storepass changeit -keypass changeit -noprompt >/dev/null 2>&1
fi
