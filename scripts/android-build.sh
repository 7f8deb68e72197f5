#!/bin/bash
# Run by Maven before compiling: puts the classes of every AAR that copy-dependencies left in
# target/aars into target/classes, runs aapt over the app's and the AARs' resources to write R.java
# and a resources package, and writes the test_config.properties that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-unpacked $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/classes $T/test-classes $T/generated-sources/r $T/robolectric-config/com/android/tools

RES_ARGS=()
PACKAGES=()
for aar in $T/aars/*.aar; do
    dir=$T/aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    # the test libraries' AARs (Robolectric brings them) go on the test class path only
    out=$T/classes
    case $(basename "$aar") in androidx.test.*) out=$T/test-classes ;; esac
    if [ -f "$dir/classes.jar" ]; then
        # unzip exits 11 when a classes.jar holds no classes: that is not a failure
        unzip -q -o "$dir/classes.jar" -d $out -x 'META-INF/*' > /dev/null || [ $? -eq 11 ]
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
    ${EXTRA:+--extra-packages "$EXTRA"} \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${RES_ARGS[@]}" \
    -A src/main/assets \
    -I $FRAMEWORK \
    -J $T/generated-sources/r \
    -F $T/resources.ap_

ROOT=$(pwd)
cat > $T/robolectric-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$ROOT/$T/resources.ap_
android_custom_package=org.gallanix.beherenow
PROPS
