#!/usr/bin/env bash
# Makes com.xw.app.main.R and the support libraries' R classes with Debian's aapt, writes the resource
# apk that Robolectric reads (target/resources.ap_), and unpacks the AARs' classes onto the class paths.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/generated-sources/r $t/classes $t/test-classes $t/aar/res
for a in $t/aar/*.aar; do
  n=$(basename "$a" .aar)
  [ -d $t/aar/res/$n ] || { mkdir -p $t/aar/res/$n; unzip -oq "$a" 'res/*' -d $t/aar/res/$n 2>/dev/null || true; }
  unzip -p "$a" classes.jar > $t/aar/classes.jar && unzip -oq $t/aar/classes.jar -x 'META-INF/*' -d $t/classes
done
for a in $t/aar-test/*.aar; do
  unzip -p "$a" classes.jar > $t/aar/classes.jar && unzip -oq $t/aar/classes.jar -x 'META-INF/*' -d $t/test-classes
done
libres=()
for d in $t/aar/res/*/res; do libres+=(-S "$d"); done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.recyclerview:android.support.compat:android.support.coreui:android.support.fragment \
  -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
