#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs it copied (test-only ones into
# test-classes) and links the app's resources with theirs through Debian's aapt, giving the R
# sources of every package and the resource apk that Robolectric reads.
set -euo pipefail
t=target
rm -rf $t/aar/x && mkdir -p $t/aar/x $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in $t/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/x/$name
  unzip -q -o "$aar" -d "$dir"
  classes=$t/test-classes
  [ -f "$t/aar/main/$name.aar" ] && classes=$t/classes
  # support-v4's own jar holds only META-INF: unzip then says it found nothing (11).
  [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$classes" || [ $? = 11 ]; }
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  -J $t/generated-sources/r -F $t/resources.ap_
