#!/bin/sh
# Run by Maven (generate-sources) after dependency:copy-dependencies put the AARs in target/aar/{main,test}/.
# 1. unzip each AAR; its classes.jar (+ libs/*.jar) -> target/classes (main) or target/test-classes (test)
# 2. aapt: app res + assets + all AAR res -> target/app.ap_ (read by Robolectric),
#    and R.java for the app and for every AAR package (--extra-packages), with the same ids
set -e
T=target; S=; P=; A=
for a in $T/aar/main/*.aar $T/aar/test/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  case $d in */test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $out; done
  if [ -d $d/res ] && [ $out = $T/classes ]; then
    # aapt 1 rejects what aapt2 accepts: <id name=".."/>, a format on a redeclared android: attr, forward @id/ refs
    find $d/res -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/"@id\//"@+id\//g' {} +
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
[ ! -d src/main/assets ] || A="-A src/main/assets"
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "${P#:}" -F $T/app.ap_
