#!/bin/bash
# Stand-in for the TAS box that the TAS Manager console (004_sp AdminFrame) administers over SSH:
# Debian's OpenSSH server on 127.0.0.1:2222 with the account cfguser (password-less sudo) and the
# stand-in scripts of tas-standin.sh at the paths the console calls. Run as root; running it again
# keeps the data and restarts nothing that runs. Usage: bash stubs/ssh/start.sh [port]
set -e
PORT=${1:-2222}
PASSWORD=${TAS_CFGUSER_PASSWORD:-Cfg-user1}
D=/usr/sms/data
cd "$(dirname "$0")"

id cfguser >/dev/null 2>&1 || useradd -m -s /bin/bash cfguser
echo "cfguser:$PASSWORD" | chpasswd
echo 'cfguser ALL=(ALL) NOPASSWD: ALL' > /etc/sudoers.d/cfguser && chmod 440 /etc/sudoers.d/cfguser
# one line a command: no bracketed-paste codes and no line wrapping in the echoed command
echo 'set enable-bracketed-paste off' > /home/cfguser/.inputrc
grep -q 'stty cols' /home/cfguser/.bashrc 2>/dev/null || echo 'stty cols 2000 2>/dev/null' >> /home/cfguser/.bashrc

mkdir -p /usr/sms/bin /usr/log /etc/LS_rc3.d $D/backups $D/upgrades $D/licenses/.current $D/tsupgrades \
    $D/testsuites $D/html $D/ssl $D/radius
install -m 755 tas-standin.sh /usr/sms/bin/.tas-standin
for n in sms_server.sh dashAdmin.sh checkInfo.sh .getProdVersion.sh .backup.sh backup.sh .restore.sh upgrade.sh \
    .installLicense.sh .saveConfiguration.sh save_logs.sh taskill.sh .toggleTsFiles.sh .chgCfguserPwd.sh \
    install-certificate.sh restore-certificate.sh; do ln -sf .tas-standin /usr/sms/bin/$n; done
for n in tasstop tascheck display-tas-id schedule-tas-backup html-message-admin ls-radius-manage chg-mysql-root-password \
    chg-mysql-tas-password mysql .reboot.sh resync delete-nagios-all-ts-entries; do
    ln -sf /usr/sms/bin/.tas-standin /usr/local/bin/$n; done
ln -sf /usr/sms/bin/.tas-standin /usr/sbin/ntptrace
touch /etc/LS_rc3.d/S99sms.server /ubuntu

# data of a new TAS, written only when missing
init() { [ -e "$1" ] || printf "$2" > "$1"; }
init $D/.version "24.3.0.$(sed -n 's/^BuildVersion=//p' ../../004_sp/src/main/resources/com/minobex/sp/product/BuildVersion.txt)\n"
init $D/.tas_id "$(uname -n | sha256sum | cut -c1-12 | tr a-f A-F)\n"
init $D/.ts_count '2\n'
init $D/.root-password 'mysql\n'
init $D/.tas-password 'mysql\n'
init $D/tasoutput.txt ''
init $D/admin.log "$(date '+%F %T') TAS stand-in installed\n"
init /usr/log/tasBackup.log ''
init $D/tasBackup.conf '##TAS Manager Console Generated\nEnabled=no\nFrequency=daily\nStartTime=02:00\nLocalPath=/usr/sms/data/backups\nDeleteLocal=no\nPushType=none\n'
init $D/settings.pro '# TAS settings (name=value)\n# Log level of the TAS: INFO, FINE or FINEST\nlogLevel=INFO\n# Days that test results are kept before they are purged\n#resultsRetentionDays=90\n'
init $D/radius/users 'admin\ttrue\t0\t\t\t2026-01-01\nsms\tfalse\t5\t2026-01-02 10:00\t10.0.0.9\t2026-01-01\n'
init $D/radius/failure_threshold '5\n'
chown -R cfguser:cfguser /usr/sms /usr/log /home/cfguser
chmod -R g+rwX /usr/sms/data

# sshd on the loopback port, with its own config and pid file
ssh-keygen -A >/dev/null
mkdir -p /run/sshd
cat > /etc/ssh/sshd_config_tas <<EOF
Port $PORT
ListenAddress 127.0.0.1
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM no
AllowUsers cfguser
PidFile /run/sshd_tas.pid
Subsystem sftp internal-sftp
EOF
if ! { [ -f /run/sshd_tas.pid ] && kill -0 "$(cat /run/sshd_tas.pid)" 2>/dev/null; }; then
    /usr/sbin/sshd -f /etc/ssh/sshd_config_tas
fi
echo "TAS stand-in: ssh cfguser@127.0.0.1 -p $PORT (password $PASSWORD)"
