#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml), from the project folder:
# unpacks the AARs that maven-dependency-plugin copied, makes R with aapt and writes the
# file through which Robolectric finds the resource apk and the manifest.
set -euo pipefail
framework_res="$1"
target="$PWD/target"

# Each AAR's classes.jar and libs/*.jar go into target/classes (test-only AARs: test-classes).
unpack() {
    local from="$1" into="$2"
    mkdir -p "$into"
    for aar in "$from"/*.aar; do
        local work="$target/aar-unpacked/$(basename "$aar" .aar)"
        rm -rf "$work" && mkdir -p "$work"
        (cd "$work" && jar xf "$aar" classes.jar && { jar xf "$aar" libs 2>/dev/null || true; })
        for jarfile in "$work"/classes.jar "$work"/libs/*.jar; do
            [ -f "$jarfile" ] && (cd "$into" && jar xf "$jarfile")
        done
    done
    rm -rf "$into/META-INF"
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

# R for com.entrance_guard and, for the chart files, com.belvonia; the resource apk for Robolectric.
mkdir -p "$target/generated-sources/r"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -I "$framework_res" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages com.belvonia

config="$target/robolectric-config/com/android/tools"
mkdir -p "$config"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    "$target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$config/test_config.properties"
