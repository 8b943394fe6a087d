#!/usr/bin/env bash
# Starts the account server stand-in on 127.0.0.1:8089, then the app's launcher activity under
# Robolectric (src/test/java/.../StartApp.java), printing what each screen it reaches shows.
# The server accepts the sign salts the app signs with (its "salts" setting).
set -euo pipefail
cd "$(dirname "$0")/.."
java -Dsalts=SIGN_SALT_PLACEHOLDER,YOUR_LOGIN_SALT,REGISTER_SIGN_SALT stubs/account-server/AccountServer.java 8089 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
