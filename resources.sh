#!/usr/bin/env bash
# Resource build, run by Maven in generate-sources: unpacks the AARs that target/aars holds
# (their classes into target/classes), links the app's and the AARs' resources with Debian's aapt,
# compiles the R classes and writes the test config through which Robolectric finds them.
set -euo pipefail
target=$PWD/target
rm -rf "$target/aar" "$target/gen"
mkdir -p "$target/aar" "$target/gen" "$target/classes" "$target/test-classes/com/android/tools"
res=() packages=()
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    # support-compat serves its classes only: its res redefines androidx core's font
    # attributes with other formats, which aapt refuses.
    [[ $aar == */support-compat-* ]] && continue
    if [ -d "$dir/res" ]; then
        # aapt v1 refuses three aapt2 idioms.
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/gen" -F "$target/resources.ap_" --extra-packages "$extra"
find "$target/gen" -name R.java > "$target/gen/sources.txt"
javac -nowarn -d "$target/classes" @"$target/gen/sources.txt"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=weldenor.reer.weldenor
EOF
