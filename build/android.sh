#!/bin/bash
# Android part of the build, run by Maven in generate-sources: unpacks the AARs Maven lists
# (classes into target/classes, test-only ones into target/test-classes), links the app's and the
# AARs' resources with Debian's aapt into target/app.ap_ (with R in target/generated-sources/r),
# adds META-INF/channelconfig.json to that package and writes Robolectric's test config.
set -euo pipefail
base="$1"
target="$2"
framework=/usr/share/android-framework-res/framework-res.apk
aars="$target/aar"
rm -rf "$aars" "$target/generated-sources/r"
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
unpack() { # aar, classes dir
    local aar="$1" dest="$aars/$(basename "$1" .aar)"
    mkdir -p "$dest"
    unzip -qo "$aar" -d "$dest"
    [ -f "$dest/classes.jar" ] && unzip -qo "$dest/classes.jar" -d "$2" -x 'META-INF/*'
    for jar in "$dest"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    echo "$dest"
}

IFS=':' read -r -a main_aars < "$target/aars-main.txt" || true
IFS=':' read -r -a all_aars < "$target/aars-all.txt" || true
for aar in "${main_aars[@]}"; do
    [ -n "$aar" ] || continue
    dest=$(unpack "$aar" "$target/classes")
    if [ -d "$dest/res" ]; then
        # aapt v1 does not know aapt2's <id name="x"/> shorthand.
        find "$dest/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res_args+=(-S "$dest/res")
    fi
    if [ -s "$dest/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "${all_aars[@]}"; do
    [ -n "$aar" ] || continue
    case ":$(cat "$target/aars-main.txt"):" in
        *":$aar:"*) ;;
        *) unpack "$aar" "$target/test-classes" > /dev/null ;;
    esac
done

extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/app.ap_"
(cd "$base/src/main/package" && aapt add "$target/app.ap_" META-INF/channelconfig.json > /dev/null)

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.stalemate.basis.strategy
EOF
