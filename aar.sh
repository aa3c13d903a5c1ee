#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the support libraries' AAR classes on the class paths,
# makes R with Debian's aapt and tells Robolectric where the manifest and resources are.
cd "$(dirname "$0")" || exit 1
t=$PWD/target
rm -rf "$t/aar" && mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for scope in compile test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in "$t"/dependency/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir" || exit 1
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # A jar of META-INF alone makes unzip exit 11: nothing to take from it.
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -x 'META-INF/*' -d "$out"; rc=$?
      [ $rc -le 1 ] || [ $rc -eq 11 ] || exit 1
    done
    [ $scope = compile ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" || exit 1
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=elritia.com.hr_rri_monitor
END
