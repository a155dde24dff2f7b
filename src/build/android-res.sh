#!/bin/sh
# Run by Maven (generate-sources, cwd = project folder) after copy-dependencies filled target/aar/<scope>/.
# Unzips each AAR (classes into target/classes, test AARs into target/test-aar-classes), then one aapt run
# links src/main/res with every AAR's res/ and writes R for the app and each library plus target/app.ap_.
set -eu
T=target
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r"
RES="-S src/main/res"
PKGS=""
for aar in $(ls "$T"/aar/*/*.aar | sort); do
  d="$T/aar/x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  case "$aar" in */test/*) out="$T/test-aar-classes" ;; *) out="$T/classes" ;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    # exit 11 = nothing left after excluding META-INF (support-v4's classes.jar is empty)
    [ -f "$j" ] && { unzip -qq -o "$j" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]; }
  done
  case "$aar" in */test/*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS${PKGS:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
# -S order = precedence: the app's res first, then the libraries'.
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  $RES $ASSETS --extra-packages "$PKGS" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
