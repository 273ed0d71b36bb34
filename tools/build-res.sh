#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes onto target/classes), then has
# Debian's aapt turn src/main/res and the AARs' res into R.java files and the resource APK that
# Robolectric loads (named in target/generated-test-resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.teltario.ultradrivecloud.cn
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/generated-test-resources/com/android/tools $T/android-stub/res/values
res_args=() extra=(com.calvemex.library)
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
    if [ -d "$dir/res" ]; then
      # aapt 1 does not read aapt2's <id name=".."/> form nor format= on framework attrs in styleables.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name="([^"]+)"\s*\/>/<item name="$1" type="id"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      extra+=("$pkg")
    fi
  fi
done
# aapt 10 knows framework attributes up to API 29; androidx.core names android:lStar (API 31).
cat > $T/android-stub/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > $T/android-stub/res/values/attrs.xml <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
[ -f $T/android-stub.apk ] || aapt package -f -x -M $T/android-stub/AndroidManifest.xml -S $T/android-stub/res -I $FW -F $T/android-stub.apk
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I $FW -I $T/android-stub.apk -J $T/generated-sources/r \
  --custom-package $APP_PKG --extra-packages "$(IFS=:; echo "${extra[*]}")" -F $T/resources.apk 2> >(grep -v "^ResourceType W" >&2)
base=$(pwd)
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.apk
android_custom_package=$APP_PKG
PROPS
