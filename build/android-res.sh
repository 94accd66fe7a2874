# Unpacks the AAR dependencies' classes and makes R.java and resources.ap_ with Debian's aapt.
# Run from the build folder, with the project folder as $1.
set -e
S= P=
unpack() {  # $1 = scope dir under aar/, $2 = where its classes go
  for a in aar/$1/*.aar; do
    [ -f "$a" ] || continue
    d=aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    unzip -qo "$d/classes.jar" -d "$2"
    if [ "$2" = classes ] && [ -d "$d/res" ]; then  # library resources -> its own R class
      S="$S -S $d/res"
      P="$P $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
  done
}
unpack compile classes; unpack runtime classes; unpack test test-classes
E=; [ -z "$P" ] || E="--extra-packages $(echo $P | tr ' ' :)"
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -J generated-sources/r \
  -M "$1/src/main/AndroidManifest.xml" -S "$1/src/main/res" $S $E \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
