#!/usr/bin/env bash
# Run by the build as: aapt.sh FRAMEWORK_APK BUILD_FOLDER. Unpacks the AARs that Maven copied to
# BUILD_FOLDER/aar-files: their classes go into classes/ (test-classes/ for the tests' AARs), their
# res/ into aar/. Then packages the app's resources and assets with Debian's aapt into app.ap_, which
# Robolectric reads, and writes the R classes of the AAR libraries to generated-sources/r. The app's
# own R.java stays in src/main/java; res/values/public.xml keeps its ids.
set -euo pipefail
framework=$1 target=${2:-target}
unpack() { # aar, folder for its classes
    local dir=$target/aar/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -qo "$1" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    # This aapt knows ids only as <item type="id">, and the framework it links against (Android 10)
    # has no android:lStar.
    find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
    return 0
}
for aar in $target/aar-files/main/*.aar; do unpack "$aar" $target/classes; done
for aar in $target/aar-files/test/*.aar; do unpack "$aar" $target/test-classes; rm -rf "$target/aar/$(basename "$aar" .aar)/res"; done
out=$target/generated-sources/r
rm -rf "$out" $target/r-all && mkdir -p "$out" $target/r-all
res=() packages=()
for aar in $target/aar/*/; do
    [ -d "$aar/res" ] || continue
    res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I "$framework" -J $target/r-all --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F $target/app.ap_
rm -rf $target/r-all/com/obrevik/posv3
cp -r $target/r-all/. "$out"
# Tells Robolectric where the packaged resources are.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$(cd "$target" && pwd)/app.ap_
android_custom_package=com.obrevik.posv3
PROPS
