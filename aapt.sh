#!/usr/bin/env bash
# Run by the build (pom.xml, generate-sources): unpacks each AAR that Maven copied to target/aar,
# puts its classes into target/classes, and makes the R classes and the resource apk with aapt.
set -euo pipefail
cd target
mkdir -p classes generated-sources/r
res=(-S ../src/main/res)
packages=()
for aar in aar/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$aar")")
    if [ -f "$dir/classes.jar" ]; then
        (cd classes && jar xf "../$dir/classes.jar" && rm -rf META-INF)
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M ../src/main/AndroidManifest.xml "${res[@]}" -A ../src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
