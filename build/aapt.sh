#!/usr/bin/env bash
# Unpacks the support library's AARs (Maven puts none on a class path) and links the app's
# resources against Debian's framework-res.apk into target/generated-sources/r and target/app.ap_.
set -e
cd target
rm -rf aar && mkdir -p aar/main aar/test classes test-classes generated-sources/r
for scope in main test; do
    out=classes
    [ $scope = test ] && out=test-classes
    for f in aars/$scope/*.aar; do
        [ -f "$f" ] || continue
        d=aar/$scope/$(basename "$f" .aar)
        unzip -qo "$f" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            # 11: a jar with nothing outside META-INF (support-v4 is only a bundle of the others).
            [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d $out || [ $? -eq 11 ]; }
        done
    done
done
res=()
packages=()
for d in aar/main/*; do
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S ../src/main/res "${res[@]}" -A ../src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J generated-sources/r -F app.ap_
