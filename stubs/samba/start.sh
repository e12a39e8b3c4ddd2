#!/usr/bin/env bash
# Stand-in for the school's network share (the SMB file server that the box points each user at
# through lienUnc / domaineServeur). It is a real Samba server (Debian's `samba` package), set up
# here so that the app's jcifs 1.3.17 client can talk to it: SMB1 (NT1) allowed, on 127.0.0.1:445
# (the app logs on with SmbSession.logon and only the host part of lienUnc, which jcifs sends to
# port 445, then 139: no other port can be given), as a
# self-contained instance whose config, passdb, lock/state/cache/pid dirs, log and shared folder
# all live under one folder. The share is \\127.0.0.1\reseau, with one folder per user of the box
# stand-in's data (stubs/box/data/users.json), each user logging on with its login and password.
#
# Usage (as root):
#   stubs/samba/start.sh [DIR]         start (or refresh, if already running) the server in DIR
#   stubs/samba/start.sh stop [DIR]    stop the server started in DIR
# DIR defaults to <repo>/target/samba. SAMBA_USERS may name another users file.
set -euo pipefail

REPO="$(cd "$(dirname "$0")/../.." && pwd)"
ACTION=start
if [ "${1:-}" = stop ] || [ "${1:-}" = start ]; then ACTION="$1"; shift; fi
DIR="${1:-$REPO/target/samba}"
mkdir -p "$DIR"
DIR="$(cd "$DIR" && pwd)"
USERS_FILE="${SAMBA_USERS:-$REPO/stubs/box/data/users.json}"
SHARE=reseau
CONF="$DIR/smb.conf"

running_pid() {
  local f pid
  for f in "$DIR"/run/smbd*.pid; do
    [ -f "$f" ] || continue
    pid="$(tr -dc 0-9 < "$f")"
    if [ -n "$pid" ] && tr '\0' ' ' < "/proc/$pid/cmdline" 2>/dev/null | grep -qF -- "$CONF"; then
      echo "$pid"; return 0
    fi
  done
  return 1
}

if [ "$ACTION" = stop ]; then
  for f in "$DIR"/run/*.pid; do
    [ -f "$f" ] || continue
    pid="$(tr -dc 0-9 < "$f")"
    # Only processes of this instance (their command line names this smb.conf).
    if [ -n "$pid" ] && tr '\0' ' ' < "/proc/$pid/cmdline" 2>/dev/null | grep -qF -- "$CONF"; then
      kill "$pid" 2>/dev/null || true
      for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    fi
    rm -f "$f"
  done
  echo "samba stand-in stopped ($DIR)"
  exit 0
fi

SMBD="$(command -v smbd || echo /usr/sbin/smbd)"
[ -x "$SMBD" ] || { echo "smbd not found: apt-get install samba" >&2; exit 1; }
[ "$(id -u)" = 0 ] || { echo "run as root (smbd binds port 445)" >&2; exit 1; }

mkdir -p "$DIR"/{private,lock,state,cache,run,log,ncalrpc,share}
chmod 700 "$DIR/private"
# Files written through the share belong to the owner of DIR (the one who runs the build).
OWNER="$(stat -c %U "$DIR")"
GROUP="$(stat -c %G "$DIR")"

cat > "$CONF" <<EOF
# Written by stubs/samba/start.sh: the network share stand-in (see that script).
[global]
   server role = standalone server
   workgroup = WORKGROUP
   netbios name = SAMBASTUB
   interfaces = 127.0.0.1
   bind interfaces only = yes
   smb ports = 445
   disable netbios = yes
   # jcifs 1.3.17 speaks SMB1 only.
   server min protocol = NT1
   # jcifs sends NTLMv2 by default (jcifs.smb.lmCompatibility=3); NTLMv1 is allowed too.
   ntlm auth = yes
   map to guest = never
   passdb backend = tdbsam:$DIR/private/passdb.tdb
   private dir = $DIR/private
   lock directory = $DIR/lock
   state directory = $DIR/state
   cache directory = $DIR/cache
   pid directory = $DIR/run
   ncalrpc dir = $DIR/ncalrpc
   usershare path =
   idmap config * : backend = tdb
   idmap config * : range = 3000-7999
   log file = $DIR/log/smbd.log
   logging = file
   max log size = 1000
   log level = 1
   load printers = no
   printcap name = /dev/null
   disable spoolss = yes
   store dos attributes = no
   unix extensions = no

[$SHARE]
   path = $DIR/share
   read only = no
   browseable = yes
   force user = $OWNER
   force group = $GROUP
EOF

# Users of the box stand-in: one {"login": ..., "password": ...} object per line.
[ -f "$USERS_FILE" ] || { echo "users file not found: $USERS_FILE" >&2; exit 1; }
users=()
while IFS= read -r line; do
  login="$(sed -n 's/.*"login"[[:space:]]*:[[:space:]]*"\([^"]*\)".*/\1/p' <<<"$line")"
  password="$(sed -n 's/.*"password"[[:space:]]*:[[:space:]]*"\([^"]*\)".*/\1/p' <<<"$line")"
  [ -n "$login" ] || continue
  # Samba users need a Unix account of the same name (no home, no shell).
  id -u "$login" >/dev/null 2>&1 || useradd --system --no-create-home --home-dir /nonexistent --shell /usr/sbin/nologin "$login"
  out="$(printf '%s\n%s\n' "$password" "$password" | smbpasswd -c "$CONF" -s -a "$login" 2>&1)" || { echo "$out" >&2; exit 1; }
  if [ ! -d "$DIR/share/$login" ]; then
    mkdir -p "$DIR/share/$login"
    chown "$OWNER:$GROUP" "$DIR/share/$login"
  fi
  users+=("$login")
done < "$USERS_FILE"
[ ${#users[@]} -gt 0 ] || { echo "no user found in $USERS_FILE" >&2; exit 1; }
chown "$OWNER:$GROUP" "$DIR/share"

if pid="$(running_pid)"; then
  kill -HUP "$pid"
  state="already running (pid $pid), configuration reloaded"
else
  if (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null; then
    echo "127.0.0.1:445 is already taken by another server (the system's smbd? stop it: systemctl stop smbd nmbd)" >&2
    exit 1
  fi
  "$SMBD" -D -s "$CONF"
  for _ in $(seq 100); do
    (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null && break
    sleep 0.1
  done
  pid="$(running_pid)" || { echo "smbd did not start, see $DIR/log/smbd.log" >&2; tail -n 20 "$DIR/log/smbd.log" >&2 || true; exit 1; }
  state="started (pid $pid)"
fi

echo "samba stand-in $state: smb://127.0.0.1/$SHARE/ (\\\\127.0.0.1\\$SHARE, port 445, SMB1 allowed)"
echo "  folder $DIR/share, one folder per user: ${users[*]} (passwords from $USERS_FILE)"
echo "  config $CONF, log $DIR/log/smbd.log; stop: $0 stop $DIR"
