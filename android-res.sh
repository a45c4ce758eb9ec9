#!/usr/bin/env bash
# Android step of the Maven build (exec-maven-plugin, generate-sources). Needs: aapt2, unzip, keytool.
#  1. unpack every AAR in target/aars.txt (written by dependency:build-classpath, Maven order)
#     and copy the content of its classes.jar (+ libs/*.jar) into target/classes;
#  2. aapt2: AAR res/ as overlays, app res/ last (wins), linked against API 29 framework-res.apk
#     plus a one-attribute include adding android:attr/lStar (API 31, used by androidx.core >= 1.7);
#     the app's resources keep the ids of the first commit's hand-written R.java (--stable-ids);
#  3. R.java for every library package, but not for the app (it has R.java, checked here);
#  4. com/android/tools/test_config.properties for Robolectric's binary resource mode;
#  5. the key of the stand-in portal (stubs/PortalServer.kt) and a hosts file naming its host here,
#     both given to the tests by surefire's argLine.
set -euo pipefail
T=$1 S=src/main W=$1/android GEN=$1/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$W" "$GEN"; mkdir -p "$W/lstar/res/values" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

# android:attr/lStar with its real public id, so core's styleables keep ColorStateListItem_android_lStar
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > "$W/lstar/res/values/lstar.xml"
echo '<manifest package="android"/>' > "$W/lstar/AndroidManifest.xml"
aapt2 compile --dir "$W/lstar/res" -o "$W/lstar.zip"
aapt2 link -x -o "$W/lstar.apk" --manifest "$W/lstar/AndroidManifest.xml" "$W/lstar.zip"

overlays=() pkgs=() i=0
IFS=: read -ra aars <<< "$(<"$T/aars.txt")"
for aar in "${aars[@]}"; do
  d=$W/aar/$((i++))-$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then   # Maven lists a library before its dependencies: prepend, so it overrides them
    aapt2 compile --dir "$d/res" -o "$d/res.zip"
    overlays=(-R "$d/res.zip" "${overlays[@]}")
  fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
pkgs=($(printf '%s\n' "${pkgs[@]}" | sort -u))

# R.java's ids as "int type name 0x..." lines, and as aapt2's stable ids (style names with their dots)
grep -oE 'class [A-Za-z_]+|int [A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+' "$S/java/pro/allplay/player/R.java" |
  awk '$1=="class"{t=$2; next} {gsub(/[ =]+/," "); print "int", t, $2, tolower($3)}' > "$W/R.expected"
awk '{n=$3; if ($2=="style") gsub(/_/,".",n); print "pro.allplay.player:" $2 "/" n " = " $4}' "$W/R.expected" > "$W/ids.txt"

aapt2 compile --dir "$S/res" -o "$W/app.zip"
aapt2 link -o "$W/app.apk" --manifest "$S/AndroidManifest.xml" -I "$FW" -I "$W/lstar.apk" \
  --auto-add-overlay "${overlays[@]}" -R "$W/app.zip" --output-text-symbols "$W/R.txt" --stable-ids "$W/ids.txt" \
  --java "$GEN" --custom-package "${pkgs[0]}" --extra-packages "$(IFS=:; echo "${pkgs[*]:1}")"

# the hand-written R.java must agree with the linked resource table
if grep -vxFf "$W/R.txt" "$W/R.expected"; then echo "ERROR: R.java ids above differ from $W/R.txt" >&2; exit 1; fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/$S/AndroidManifest.xml
android_resource_apk=$W/app.apk
android_custom_package=pro.allplay.player
P

rm -f "$T/portal.p12"
keytool -genkeypair -keystore "$T/portal.p12" -storetype PKCS12 -storepass portal1 -alias portal -keyalg RSA \
  -dname CN=www.tv-portal.example -ext san=dns:www.tv-portal.example -validity 30 2>/dev/null
echo '127.0.0.1 www.tv-portal.example' > "$T/hosts"
