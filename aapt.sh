#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): unpacks each AAR that maven-dependency-plugin copied to
# target/aar, puts its classes.jar into target/classes, then has Debian's aapt make com.bribevan.R,
# the libraries' R classes and target/resources.ap_ (read by Robolectric) against framework-res.apk ($1).
set -e
cd "$(dirname "$0")/target"
mkdir -p classes generated-sources/r
res=(); pkgs=()
for aar in aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then
    # aapt v1 reads no aapt2-style <id name="..."/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I "$1" \
  -S ../src/main/res "${res[@]}" --extra-packages "$extra" -J generated-sources/r -F resources.ap_
