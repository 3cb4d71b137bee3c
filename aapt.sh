# Unpacks the AARs that Maven copied, puts their classes on the class path and makes the R classes
# (the app's and each library's) and the resource package that Robolectric loads.
set -e
T=target; mkdir -p $T/aar $T/classes/com/android/tools $T/generated-sources/r
S=""; P=""
for f in $T/aars/*.aar; do n=$(basename $f .aar); rm -rf $T/aar/$n; unzip -q -o $f -d $T/aar/$n
  [ -f $T/aar/$n/classes.jar ] && unzip -q -o $T/aar/$n/classes.jar -d $T/classes -x 'META-INF/*'
  if [ -d $T/aar/$n/res ]; then S="$S -S $T/aar/$n/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml)"; fi
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  --auto-add-overlay --extra-packages ${P#:} \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F $T/app.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
  "$PWD/$T/app.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/classes/com/android/tools/test_config.properties
