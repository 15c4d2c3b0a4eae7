#!/usr/bin/env bash
# Single-node Kafka broker (KRaft) on localhost:9092, data in kafka/target.
set -e
cd "$(dirname "$0")"
mvn -B -q dependency:copy-dependencies
[ -e target/data/meta.properties ] ||
	java -cp 'target/dependency/*' kafka.tools.StorageTool format -t 5Qw3kXzYTmqJzP7aVbC1xA -c server.properties
exec java -cp 'target/dependency/*' kafka.Kafka server.properties
