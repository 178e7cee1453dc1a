#!/usr/bin/env bash
# Unpacks the AARs onto the class paths and makes R (com.billion.yishow, app.call.util and every AAR
# package) plus target/resources.ap_ for Robolectric. Run by Maven (antrun) in the initialize phase.
set -eu
cd "$(dirname "$0")/.."
T=target

unpack() { # $1 = aar dir, $2 = classes dir
    local aar name
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name="${aar%.aar}"
        if [ ! -d "$name" ] || [ "$aar" -nt "$name" ]; then
            rm -rf "$name"; mkdir -p "$name"
            unzip -q -o "$aar" -d "$name"
        fi
        if [ -f "$name/classes.jar" ]; then
            unzip -q -o "$name/classes.jar" -d "$2"
        fi
        for jar in "$name"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
    return 0
}

unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"

res_args=(-S src/main/res)
packages=""
for dir in "$T"/aar/*/; do
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    if [ -f "$dir/AndroidManifest.xml" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        if [ -n "$pkg" ]; then packages="$packages$pkg:"; fi
    fi
done

mkdir -p "$T/generated-sources/r"
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "${packages}app.call.util" -F "$T/resources.ap_"
