#!/bin/bash
# Starts the beldaNex plug-in in an Eclipse workbench built from the platform's bundles on Maven
# Central: fetches them, builds the plug-in bundle, writes the launch configuration, all under
# target/rcp (out of git), and runs the framework through the platform's launcher, which ends the VM
# when the application returns. The workspace is kept across starts. Further arguments go to the
# framework.
set -e
cd "$(dirname "$0")/.."
R=$PWD/target/rcp
rm -rf "$R/plugins" "$R/configuration" "$R/bundle" "$R/batik" "$R/jars"
mkdir -p "$R/plugins" "$R/configuration" "$R/bundle/lib" "$R/batik"
mvn -q -B -Prcp compile dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory="$R/jars"

# The plug-in: its classes, plugin.xml and manifest, with the plain libraries it uses inside.
cp -r target/classes/. plugin.xml "$R/bundle/"
cp "$R"/jars/bcprov-jdk18on-*.jar "$R/bundle/lib/bcprov-jdk18on.jar"
cp "$R"/jars/log4j-*.jar "$R/bundle/lib/log4j.jar"
jar cfm "$R/plugins/BeldaNex_1.0.0.jar" META-INF/MANIFEST.MF -C "$R/bundle" .

# Batik's jars have no OSGi headers: one bundle org.apache.batik.css holds them and exports their packages.
for j in "$R"/jars/batik-*.jar "$R"/jars/xmlgraphics-commons-*.jar "$R"/jars/xml-apis-ext-*.jar; do
	(cd "$R/batik" && unzip -qo "$j")
done
rm -rf "$R/batik/META-INF"
packages=$(cd "$R/batik" && find . -name '*.class' | sed 's|^\./||; s|/[^/]*$||' | sort -u | tr / . |
	sed 's/^org\.w3c\.css\.sac\(\.helpers\)\{0,1\}$/&;version="1.3.0"/' | paste -sd, -)
{
	printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\nBundle-Version: 1.19.0\n'
	echo "Export-Package: $packages" | fold -w 70 | sed '2,$s/^/ /'
} > "$R/batik.mf"
jar cfm "$R/plugins/org.apache.batik.css_1.19.0.jar" "$R/batik.mf" -C "$R/batik" .

# Every jar that is an OSGi bundle, the framework and its launcher aside.
for j in "$R"/jars/*.jar; do
	case "$(basename "$j")" in org.eclipse.osgi-[0-9]* | org.eclipse.equinox.launcher-*) continue ;; esac
	unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null | grep -q '^Bundle-SymbolicName' && cp "$j" "$R/plugins/"
done
bundles=""
for j in "$R"/plugins/*.jar; do
	name=$(basename "$j")
	case "$name" in
	org.apache.felix.scr-* | org.eclipse.equinox.common-* | org.eclipse.equinox.event-*) start="@2:start" ;;
	org.eclipse.core.runtime-*) start="@start" ;;
	*) start="" ;;
	esac
	bundles="$bundles,reference:file:$j$start"
done
cat > "$R/configuration/config.ini" <<INI
osgi.framework=file:$(ls "$R"/jars/org.eclipse.osgi-[0-9]*.jar)
osgi.bundles=${bundles#,}
osgi.bundles.defaultStartLevel=4
eclipse.application=BeldaNex.application
eclipse.ignoreApp=false
INI
exec java -jar "$R"/jars/org.eclipse.equinox.launcher-*.jar -configuration "$R/configuration" -data "$R/workspace" -consoleLog "$@"
