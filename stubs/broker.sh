#!/usr/bin/env bash
# Starts the real broker, Debian's mosquitto, on 127.0.0.1 (plain 1883, TLS 8883, user sdk,
# password secret), and a device stand-in: the device is not rebuilt, the stand-in answers each
# command on <device>/<client>/command with its bytes wrapped in one TLV on .../response.
# Generated files go in .broker/; running the script again replaces what it started before.
set -eu
cd "$(dirname "$0")/.."
d=$PWD/.broker
kill "$(cat "$d/mosquitto.pid" 2>/dev/null)" 2>/dev/null || true
kill -- "-$(cat "$d/device.pid" 2>/dev/null)" 2>/dev/null || true
sleep 0.5
rm -rf "$d" && mkdir "$d"
openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj /CN=localhost -addext subjectAltName=DNS:localhost \
	-keyout "$d/key.pem" -out "$d/cert.pem" 2>/dev/null
keytool -importcert -noprompt -alias broker -file "$d/cert.pem" -keystore "$d/trust.p12" -storetype PKCS12 \
	-storepass changeit >/dev/null 2>&1
mosquitto_passwd -b -c "$d/passwd" sdk secret
cat > "$d/mosquitto.conf" <<CONF
user root
pid_file $d/mosquitto.pid
log_dest file $d/mosquitto.log
per_listener_settings false
allow_anonymous false
password_file $d/passwd
listener 1883 127.0.0.1
listener 8883 127.0.0.1
certfile $d/cert.pem
keyfile $d/key.pem
CONF
mosquitto -d -c "$d/mosquitto.conf"
auth=(-h 127.0.0.1 -u sdk -P secret)
# The device stand-in: tag 0x80, the BER length, then the command bytes.
setsid bash -c 'mosquitto_sub "$@" -t +/+/command -F "%t %x" | while read -r topic hex; do
	n=$((${#hex} / 2))
	if ((n < 128)); then len=$(printf %02x $n); elif ((n < 256)); then len=81$(printf %02x $n)
	else len=82$(printf %04x $n); fi
	printf "$(sed "s/../\\\\x&/g" <<< "80$len$hex")" | mosquitto_pub "$@" -t "${topic%/command}/response" -s
done' device "${auth[@]}" > "$d/device.log" 2>&1 < /dev/null &
echo $! > "$d/device.pid"
until mosquitto_rr "${auth[@]}" -t probe/ci/command -e probe/ci/response -m x -W 1 > /dev/null 2>&1; do
	sleep 0.2
done
echo "broker and device stand-in up"
