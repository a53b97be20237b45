#!/usr/bin/env bash
# Runs a command beside the DynamoDB stand-in (dynamodb.js), pointed at it, then stops it.
set -u
here=$(cd "$(dirname "$0")" && pwd)
export EVOLUTION_DYNAMODB_PORT=${EVOLUTION_DYNAMODB_PORT:-4567}
export EVOLUTION_ENDPOINT=http://localhost:$EVOLUTION_DYNAMODB_PORT AWS_REGION=us-east-1
export AWS_ACCESS_KEY_ID=${AWS_ACCESS_KEY_ID:-stand-in} AWS_SECRET_ACCESS_KEY=${AWS_SECRET_ACCESS_KEY:-stand-in}
log=$(mktemp)
node "$here/dynamodb.js" > "$log" 2>&1 &
pid=$!
for i in $(seq 50); do
  grep -q stand-in "$log" && break
  sleep 0.2
done
cat "$log"
"$@"
rc=$?
kill $pid
exit $rc
