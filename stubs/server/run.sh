#!/usr/bin/env bash
# Compiles and starts the content server stand-in on 127.0.0.1 (port argument, default 18765), serving
# stubs/server/content. Needs a JDK, and sqlite-jdbc and Gson from the local Maven repository (fetched when missing).
set -euo pipefail
base="$(cd "$(dirname "$0")/../.." && pwd)"
repo="$HOME/.m2/repository"
sqlite="$repo/org/xerial/sqlite-jdbc/3.50.3.0/sqlite-jdbc-3.50.3.0.jar"
gson="$repo/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar"
[ -f "$sqlite" ] || mvn -B -q dependency:get -Dartifact=org.xerial:sqlite-jdbc:3.50.3.0
[ -f "$gson" ] || mvn -B -q dependency:get -Dartifact=com.google.code.gson:gson:2.8.9
out="$base/target/contentserver-classes"
mkdir -p "$out"
javac --release 8 -d "$out" -cp "$sqlite:$gson" "$base"/stubs/server/java/contentserver/*.java
cd "$base"
exec java -cp "$out:$sqlite:$gson" contentserver.ContentServer "${1:-18765}"
