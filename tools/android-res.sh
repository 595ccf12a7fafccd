#!/usr/bin/env bash
# Build step (generate-sources): unpacks each AAR's classes onto the classpath, runs Debian's aapt over the app's
# res and every AAR's res to make R.java and target/resources.ap_, and makes the backend stand-in's TLS key.
#   android-res.sh <basedir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; fwres=$3
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

res_dirs=(); packages=()
for scope in main test; do
  dest=$target/classes; [ "$scope" = test ] && dest=$target/test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unpack "$aar" "$dir"
      if [ -f "$dir/classes.jar" ]; then
        mkdir -p "$dir/classes"; unpack "$dir/classes.jar" "$dir/classes"; rm -rf "$dir/classes/META-INF"
      fi
    fi
    [ -d "$dir/classes" ] && cp -r "$dir/classes/." "$dest/"
    if [ "$scope" = main ]; then
      [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done

tmp=$target/aapt-r.tmp; rm -rf "$tmp"; mkdir -p "$tmp"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_dirs[@]}" \
  -I "$fwres" -J "$tmp" -F "$target/resources.ap_" --extra-packages "$extra"
(cd "$tmp" && find . -name R.java) | while read -r f; do
  out=$target/generated-sources/r/$f
  if ! cmp -s "$tmp/$f" "$out"; then mkdir -p "$(dirname "$out")"; cp "$tmp/$f" "$out"; fi
done

# The backend stand-in's own certificate, for every host name in stubs/backend/hosts, and a trust store holding it.
keys=$target/backend
if [ ! -f "$keys/trust.jks" ] || [ "$base/stubs/backend/hosts" -nt "$keys/trust.jks" ]; then
  rm -rf "$keys"
  mkdir -p "$keys"
  san=$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$base/stubs/backend/hosts")
  keytool -genkeypair -keystore "$keys/server.jks" -storepass changeit -keypass changeit -alias backend \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.stand-in -ext "SAN=$san" >/dev/null 2>&1
  keytool -exportcert -keystore "$keys/server.jks" -storepass changeit -alias backend -file "$keys/server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$keys/trust.jks" -storepass changeit -alias backend -file "$keys/server.cer" >/dev/null 2>&1
fi
