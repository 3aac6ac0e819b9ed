#!/usr/bin/env bash
# Android part of the build, run by Maven in `initialize` after the AARs were copied to target/aar-files:
# - the AARs built on the old support library are rewritten to AndroidX (Jetify.java, jetifier-processor);
# - each AAR is unpacked to target/aar/<name>; its classes.jar and libs/*.jar go to target/classes (class path);
# - Debian's aapt 10 compiles src/main/res with the AARs' res into target/resources.ap_ (read by Robolectric,
#   see src/test/resources/com/android/tools/test_config.properties) and writes the R classes of the app, of
#   com.lorveria and of every AAR to target/generated-sources/r.
# Usage: android-resources.sh <jetifier class path>
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java
JAR=${JAVA_HOME:+$JAVA_HOME/bin/}jar
SUPPORT_LIBRARY_AARS="com.aurelhubert.ahbottomnavigation com.afollestad.material-dialogs.core me.zhanghai.android.materialprogressbar.library"

if [ ! -f "$T/aar/.done" ] || [ -n "$(find "$T/aar-files" -newer "$T/aar/.done")" ]; then
  rm -rf "$T/aar" "$T/aar-jetified"
  mkdir -p "$T/aar" "$T/aar-jetified" "$T/classes"
  mappings=()
  for name in $SUPPORT_LIBRARY_AARS; do
    mappings+=("$T/aar-files/$name.aar" "$T/aar-jetified/$name.aar")
  done
  "$JAVA" -cp "$1" build/Jetify.java "${mappings[@]}"
  for aar in "$T"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    [ -f "$T/aar-jetified/$name.aar" ] && aar=$T/aar-jetified/$name.aar
    mkdir -p "$T/aar/$name"
    (cd "$T/aar/$name" && "$JAR" xf "$aar")
    for jar in "$T/aar/$name"/classes.jar "$T/aar/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then (cd "$T/classes" && "$JAR" xf "$jar"); fi
    done
  done
  # aapt 10 does not read aapt2's short form <id name="x"/>.
  find "$T/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
  rm -rf "$T/classes/META-INF"
  touch "$T/aar/.done"
fi

packages=com.lorveria
for manifest in "$T"/aar/*/AndroidManifest.xml; do
  packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
done
resources=(-S src/main/res)
for res in "$T"/aar/*/res; do
  [ -d "$res" ] && resources+=(-S "$res")
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${resources[@]}" --extra-packages "$packages" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
