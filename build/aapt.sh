#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven resolved, puts their classes on the
# class folders, links the app's and the libraries' resources with Debian's aapt (R classes), and writes the
# config through which Robolectric finds the manifest and the linked resources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
aars=$target/aars
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$aars" "$target/generated-sources/aapt"
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt"

tr ':' '\n' < "$target/aar-main.txt" | sed '/^$/d' > "$aars/main.list"
tr ':' '\n' < "$target/aar-test.txt" | sed '/^$/d' | grep -vxF -f "$aars/main.list" > "$aars/test.list" || true

res_args=()
packages=()
unpack() { # $1 list, $2 class folder
  while read -r aar; do
    dir=$aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
    if [ "$2" = "$target/classes" ] && [ -d "$dir/res" ]; then
      # aapt2-only idioms that aapt1 does not read
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done < "$1"
}
unpack "$aars/main.list" "$target/classes"
unpack "$aars/test.list" "$target/test-classes"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" -J "$target/generated-sources/aapt" -F "$target/resources.ap_" \
  --custom-package winter.whatsapp.statussaver -S "$base/src/main/res" "${assets[@]}" "${res_args[@]}" \
  --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=winter.whatsapp.statussaver
EOF
