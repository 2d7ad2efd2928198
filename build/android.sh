#!/usr/bin/env bash
# Makes the Android parts that Maven cannot: unpacks the AARs that the pom copied to target/aars
# (classes into target/classes, test-only ones into target/test-classes), runs Debian's aapt over
# src/main/res and the AARs' res to make R and the resource apk that Robolectric reads, and builds
# empty stand-in native libraries for System.loadLibrary, beside links to the proxy programs that the app runs
# from its native library folder (Debian's stunnel4 and ss-local).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar $T/native $T/generated-sources/r
TEST_AARS=" monitor espresso-idling-resource "   # AARs that only the tests need (artifactId)

res_dirs=() ; pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    artifact=${name%-*}
    dest=$T/classes; [[ "$TEST_AARS" == *" $artifact "* ]] && dest=$T/test-classes
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' 'module-info.class' -d "$dest" 2>/dev/null || true
    if [ -d "$dir/res" ]; then   # aapt v1 cannot read some AAPT2-era forms
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -f "$dir/classes.jar" ] && { unzip -p "$dir/classes.jar" || true; } | grep -aq "${pkg//.//}/R\\$"; then pkgs+=("$pkg"); fi
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf $T/generated-sources/r/*
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -A src/main/assets -I $FW --auto-add-overlay ${extra:+--extra-packages $extra} -F $T/app.apk

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.apk
android_custom_package=com.snapvpn.client
PROPS

for lib in openconnect stoken androidbridge; do
  [ -f $T/native/lib$lib.so ] || gcc -shared -fPIC -o $T/native/lib$lib.so -x c /dev/null
done
ln -sfn /usr/bin/stunnel4 $T/native/libstunnel.so
ln -sfn /usr/bin/ss-local $T/native/libssr.so
