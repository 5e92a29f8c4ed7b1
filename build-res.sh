#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project root:
#  1. unzips the AARs that copy-dependencies put in target/aar-files into target/aar/<name>/ and their
#     classes.jar + libs/*.jar into target/classes (compile and test class path);
#  2. runs Debian's aapt over src/main/res + every AAR's res -> target/generated-sources/r (R.java per package)
#     and target/resources.ap_ (read by Robolectric via test_config.properties);
#  3. writes target/hosts and the keystores that point the app's default kiosk host at 127.0.0.1.
set -euo pipefail
cd "$(dirname "$0")"
T=target
MANIFEST=src/main/AndroidManifest.xml
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
    echo "build-res: needs Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$MANIFEST" ] || { echo "build-res: $MANIFEST is missing (no app manifest, no R)" >&2; exit 1; }
mkdir -p "$T/aar" "$T/classes"

# 1. AARs
shopt -s nullglob
for f in "$T"/aar-files/*.aar; do
    d="$T/aar/$(basename "$f" .aar)"
    [ "$d/.done" -nt "$f" ] && continue
    rm -rf "$d"; unzip -q -o "$f" -d "$d"
    # aapt 0.2 rejects <id name="x"/> in values: "Found tag id where item is expected"
    for x in "$d"/res/values*/*.xml; do sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$x"; done
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] || continue
        rc=0; unzip -q -o "$j" -d "$T/classes" || rc=$?
        [ $rc -le 1 ] || { echo "build-res: cannot unzip $j" >&2; exit 1; }   # 1 = warning (e.g. empty jar)
    done
    touch "$d/.done"
done
rm -f "$T/classes/META-INF/MANIFEST.MF"

# 2. aapt (skipped when nothing it reads changed)
AP="$T/resources.ap_"
INPUTS=("$MANIFEST" "$T/aar")
[ -d src/main/res ] && INPUTS+=(src/main/res)
[ -d src/main/assets ] && INPUTS+=(src/main/assets)
if [ ! -f "$AP" ] || [ ! -d "$T/generated-sources/r" ] || [ -n "$(find "${INPUTS[@]}" -newer "$AP" -print -quit)" ]; then
    app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
    ARGS=(package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$AP")
    [ -d src/main/res ] && ARGS+=(-S src/main/res)
    [ -d src/main/assets ] && ARGS+=(-A src/main/assets)
    pkgs=()
    for d in "$T"/aar/*/; do
        [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && ARGS+=(-S "$d/res")
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        # a library whose R.txt is empty uses no R class
        [ -n "$p" ] && [ "$p" != "$app_pkg" ] && { [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; } && pkgs+=("$p")
    done
    [ ${#pkgs[@]} -gt 0 ] && ARGS+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)")
    rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
    aapt "${ARGS[@]}" || { echo "build-res: aapt failed (see messages above)" >&2; rm -f "$AP"; exit 1; }
    # the app's sources already hold its Manifest class; aapt's copy would be a duplicate class
    for m in "$T"/generated-sources/r/*/*/*/Manifest.java "$T"/generated-sources/r/*/*/Manifest.java; do
        [ -f "src/main/java/${m#"$T"/generated-sources/r/}" ] && rm -f "$m"
    done
fi

# 3. network setting: the default kiosk host (read from SplashScreen, never written into the repo) -> 127.0.0.1
host=$(grep -o -m1 'https://[^/"]*' src/main/java/com/calrolia/android/SplashScreen.java | head -1 | sed 's#https://##')
[ -n "$host" ] || { echo "build-res: no https:// URL found in SplashScreen.java" >&2; exit 1; }
echo "127.0.0.1 $host" > "$T/hosts"
KT=$(command -v keytool || echo "${JAVA_HOME:-/usr}/bin/keytool")
if [ ! -f "$T/server.p12" ] || [ ! -f "$T/truststore.p12" ] || [ "$(cat "$T/kiosk-host" 2>/dev/null)" != "$host" ]; then
    rm -f "$T/server.p12" "$T/truststore.p12" "$T/kiosk.cer"
    "$KT" -genkeypair -alias kiosk -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$host" -ext "SAN=dns:$host" \
        -keystore "$T/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
    "$KT" -exportcert -alias kiosk -keystore "$T/server.p12" -storepass changeit -file "$T/kiosk.cer" 2>/dev/null
    "$KT" -importcert -noprompt -alias kiosk -file "$T/kiosk.cer" -keystore "$T/truststore.p12" -storetype PKCS12 \
        -storepass changeit >/dev/null 2>&1
    echo "$host" > "$T/kiosk-host"
fi
