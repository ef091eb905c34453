#!/usr/bin/env bash
# Part of the Maven build (antrun, generate-sources): unpacks the AARs that dependency:copy put in target/aar,
# puts their classes on the class path, links the app's and their res with Debian's aapt into R.java and a
# resource apk, and makes the hosts file and certificate stores that point the app's backend hosts at the stand-in.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=(-S src/main/res) pkgs=() assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    # this aapt rejects <id name=.../>
    [ -f "$d/res/values/values.xml" ] && sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' "$d/res/values/values.xml"
  fi
  out=$T/classes; [[ $aar == *aar-test* ]] && out=$T/test-classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'; done
  if [[ $aar != *aar-test* && -d "$d/res" ]] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/app.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

# the backend stand-in: six host names on this machine, its self-signed certificate trusted
printf "${1:-127.0.0.1} %s\n" api.example shop.example shop-api.example api.shop.example backend.example game.example > $T/hosts
if [ ! -f $T/stub.jks ]; then
  keytool -genkeypair -keystore $T/stub.jks -storepass changeit -keypass changeit -alias stub -keyalg RSA \
    -dname CN=api.example -validity 3650 \
    -ext SAN=dns:api.example,dns:shop.example,dns:shop-api.example,dns:api.shop.example,dns:backend.example,dns:game.example
  keytool -exportcert -keystore $T/stub.jks -storepass changeit -alias stub -file $T/stub.crt
  keytool -importcert -noprompt -keystore $T/trust.jks -storepass changeit -alias stub -file $T/stub.crt
fi
