#!/usr/bin/env bash
# Apache Felix with Felix SCR and the bundles that mvn verify built; the broker must be running.
set -e
cd "$(dirname "$0")"
mkdir -p target
cd target
if [ ! -e felix.jar ]; then
	for bundle in org.apache.felix:org.apache.felix.{main:7.0.5,scr:2.2.12} org.slf4j:slf4j-{api,nop}:1.7.36 \
		org.osgi:org.osgi.{service.component:1.5.1,util.promise:1.3.0,util.function:1.2.0} io.reactivex:rxjava:1.3.8; do
		mvn -B -q dependency:copy -Dartifact=$bundle -DoutputDirectory=bundle
	done
	mv bundle/org.apache.felix.main-7.0.5.jar felix.jar
fi
cp ../../00*/target/*.jar bundle
rm -rf felix-cache
exec java -Dfelix.auto.deploy.action=install,start -jar felix.jar
