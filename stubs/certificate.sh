#!/usr/bin/env bash
# Makes the certificate that the stand-in servers present for the hosts in stubs/hosts, and a
# trust store holding it that the JVM is pointed at (pom.xml): the app's HTTPS client then trusts
# them as it would trust the real hosts.
set -euo pipefail
dir=$1
pass=stand-in
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
san=$(grep -v '^#' "$(dirname "$0")/hosts" | tr -s ' \t' '\n' | grep '[a-z]' | sed 's/^/dns:/' | paste -sd,)
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
  -ext "san=$san" -keystore "$dir/server.p12" -storetype PKCS12 -storepass $pass -keypass $pass
keytool -exportcert -alias stand-in -keystore "$dir/server.p12" -storepass $pass -file "$dir/stand-in.crt"
keytool -importcert -noprompt -alias stand-in -file "$dir/stand-in.crt" \
  -keystore "$dir/trust.p12" -storetype PKCS12 -storepass $pass
