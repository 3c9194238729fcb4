#!/bin/bash
# Unpacks the AARs that Maven copied (target/aars, target/test-aars), puts their classes on the
# class paths and runs Debian's aapt: every R the code reads, and the resource table for Robolectric.
set -e
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res=() pkgs=com.commonlib
unpack() { # aar, classes folder
    d=$T/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d $d
    for j in $d/classes.jar $d/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
}
for a in $T/aars/*.aar; do
    unpack "$a" $T/classes
    if [ -d $d/res ]; then
        res+=(-S $d/res)
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
        # androidx.cardview's R is committed with fixed ids (res/values/public.xml pins them).
        if [ "$p" != androidx.cardview ]; then pkgs=$pkgs:$p; fi
    fi
done
for a in $T/test-aars/*.aar; do unpack "$a" $T/test-classes; done
# aapt 1 refuses an android: attr that a library declares again with a format.
for v in $T/aar/*/res/values/values.xml; do
    sed -i -E 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g; s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' $v
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    -F $T/resources.ap_ -S src/main/res "${res[@]}" --extra-packages $pkgs
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.whatsapp.profile.maker
END
