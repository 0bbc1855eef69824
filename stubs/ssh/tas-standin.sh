#!/bin/bash
# Stand-in for the TAS box's admin scripts (not the product): one script, installed by start.sh under
# each name the TAS Manager console (004_sp AdminFrame) calls. It prints what the console reads and
# keeps its state in real files under /usr/sms: the TAS marked started/stopped (a process named
# "java -server" that does nothing), backups made and listed, uploads stored, settings saved, licences
# installed only from files uploaded to /usr/sms/data/licenses. Reboot only stops the stand-in TAS.
D=/usr/sms/data
LOG=$D/admin.log
say() { echo "$(date '+%F %T') $*" >> "$LOG"; }
alive() { [ -n "$1" ] && ps -o args= -p "$1" 2>/dev/null | grep -vq defunct; }
pid() { [ -f $D/.tas.pid ] && alive "$(cat $D/.tas.pid)" && cat $D/.tas.pid; }
conf() { sed -n "s/^$1=//p" $D/tasBackup.conf 2>/dev/null | tail -1; }
version() { cat $D/.version; }
make_backup() { # $1 = archive: the TAS data, without the backups and upgrades themselves
    tar -czf "$1" -C / --exclude=usr/sms/data/backups --exclude=usr/sms/data/upgrades usr/sms/data || exit 3
    say "Backup created $1"
}
stop_tas() { local p; p=$(pid) && sudo -n kill "$1" "$p" && rm -f $D/.tas.pid && echo "TAS stopped" >> $D/tasoutput.txt; }

case "$(basename "$0")" in
sms_server.sh)
    [ "$1" = start ] || { echo "usage: sms_server.sh start mgr"; exit 2; }
    if pid >/dev/null; then echo "TAS already running"; exit 0; fi
    echo "Starting TAS"
    printf 'CHECKING LINUX settings\nTAS started version %s\n' "$(version)" > $D/tasoutput.txt
    setsid bash -c 'exec -a "java -server tas-standin" sleep infinity' </dev/null >/dev/null 2>&1 &
    echo $! > $D/.tas.pid; say "TAS started" ;;
tasstop)
    pid >/dev/null || { echo "TAS is not running"; exit 0; }
    if [ -f $D/.tas.active ] && [ "$1" != -force ]; then echo "TAS has active test sessions"; exit 2; fi
    echo "Shutdown initiated"; stop_tas -TERM; say "TAS stopped" ;;
taskill.sh) stop_tas -9; say "TAS terminated"; exit 0 ;;
tascheck) if p=$(pid); then echo "TAS is running (pid $p)"; else echo "TAS is not running"; exit 1; fi ;;
dashAdmin.sh)
    f=$D/.dashboard.pid; p=$([ -f $f ] && alive "$(cat $f)" && cat $f)
    case "$1" in
    start|restart) [ -n "$p" ] && kill "$p"; setsid sleep infinity </dev/null >/dev/null 2>&1 & echo $! > $f
        echo "Results dashboard started" ;;
    stop) [ -n "$p" ] && kill "$p"; rm -f $f; echo "Results dashboard stopped" ;;
    check) if [ -n "$p" ]; then echo "Results dashboard is running at PID $p"; else echo "Results dashboard is not running"; fi ;;
    esac ;;
checkInfo.sh|.getProdVersion.sh)
    echo "System Information:"
    echo "PLATFORM=C100/TAS stand-in"
    echo "OS=$(uname -s) v$(uname -r)"
    [ -f $D/.advanced_security ] && echo "Advanced Security is ON"
    echo "TAS ($(version)) installed" ;;
display-tas-id) echo "TAS ID: $(cat $D/.tas_id)" ;;
.backup.sh) # a y|n : standard backup to /usr/sms/TAS.bck, y keeps a copy in the backups folder
    make_backup /usr/sms/TAS.bck
    echo "TAS backup is complete: /usr/sms/TAS.bck"
    if [ "$2" = y ]; then
        n=TAS_$(version)_$(date +%F_%H.%M.%S).bck; cp /usr/sms/TAS.bck $D/backups/$n
        echo "Saved to $D/backups/$n"
    fi ;;
backup.sh) # <type> [opts] -f <file>
    type=$1; shift; while [ $# -gt 0 ] && [ "$1" != -f ]; do shift; done; file=$2
    case "$type" in
    info) echo "Estimated $(du -sk --exclude=backups --exclude=upgrades $D | cut -f1) KB of data to backup" ;;
    full|full_data) [ -n "$file" ] || exit 2; make_backup "$file"; echo "TAS backup is complete: $file" ;;
    *) echo "Unknown backup type $type"; exit 2 ;;
    esac ;;
.restore.sh) # code <file> none
    f=$2; [ -f "$f" ] || f=$D/backups/$(basename "$2")
    pid >/dev/null && { echo "TAS must be stopped"; exit 3; }
    tar -tzf "$f" >/dev/null 2>&1 || { echo "Invalid backup file $2"; exit 4; }
    tar -xzf "$f" -C / --exclude=usr/sms/data/.tas.pid --exclude=usr/sms/data/.dashboard.pid || exit 6
    say "Restored $f"; echo "Restore of $(basename "$f") complete" ;;
upgrade.sh)
    [ -f "$1" ] || { echo "Unable to find $1"; exit 2; }
    say "Upgrading from $(version) to $(basename "$1")"
    mkdir -p /usr/sms/lib && cp "$1" /usr/sms/lib/ || { echo "Failed to install $1"; exit 3; }
    echo "Installing $(basename "$1")"; echo "No TS to install"; echo "Upgrade of files is complete" ;;
.installLicense.sh) # <file in the licenses folder> 232
    f=$D/licenses/$(basename "$1")
    case "$f" in *.sql) ;; *) echo "Not a license file"; exit 2 ;; esac
    [ -f "$f" ] || { echo "License file $1 was not uploaded"; exit 2; }
    grep -q "^# TAS ID: $(cat $D/.tas_id)\$" "$f" || { echo "License is not for this TAS"; exit 3; }
    rm -f $D/licenses/.current/*.sql; cp "$f" $D/licenses/.current/
    say "License installed $(basename "$f")"; echo "License installed" ;;
mysql) cat $D/.ts_count ;;
.saveConfiguration.sh) cp "$1" $D/settings.pro && chmod 644 $D/settings.pro && say "Settings saved" ;;
save_logs.sh)
    cd $D && (jar cfM /usr/sms/taslogs.jar admin.log tasoutput.txt settings.pro 2>/dev/null \
        || tar -czf /usr/sms/taslogs.jar admin.log tasoutput.txt settings.pro) || exit 1
    echo "Created file /usr/sms/taslogs.jar" ;;
.toggleTsFiles.sh) if [ "$1" = enable ]; then m=g+w; else m=g-w; fi; chmod $m $D/tsupgrades $D/testsuites ;;
.chgCfguserPwd.sh) # <new> <confirmation>
    [ "$1" = "$2" ] || { echo "Passwords do not match"; exit 2; }
    echo "cfguser:$1" | chpasswd || exit 3; say "cfguser password changed" ;;
chg-mysql-root-password|chg-mysql-tas-password) # <old> <new> <new>
    f=$D/.${0##*-mysql-}
    [[ $0 == *tas* ]] && pid >/dev/null && exit 1
    [ "$(cat "$f")" = "$1" ] || exit 2; [ "$2" = "$3" ] || exit 3; echo "$2" > "$f" ;;
install-certificate.sh)
    grep -q "BEGIN CERTIFICATE" "$1" && grep -q "PRIVATE KEY" "$2" || { echo "ERROR: not a PEM certificate and key"; exit 2; }
    cp "$1" $D/ssl/server.crt && cp "$2" $D/ssl/server.key && say "SSL certificate installed" ;;
restore-certificate.sh) rm -f $D/ssl/server.crt $D/ssl/server.key; say "Default SSL certificate restored" ;;
schedule-tas-backup)
    case "$1" in
    -check) echo "Scheduled backup: Enabled=$(conf Enabled) Frequency=$(conf Frequency) StartTime=$(conf StartTime)" ;;
    -pushTest)
        t=$(conf PushType); dir=$(conf PushPath)
        echo "Estimated Backup File Size: $(du -sk --exclude=backups --exclude=upgrades $D | cut -f1) KB"
        echo "Local Disk [$(conf LocalPath)] Space Available: $(df -k --output=avail $D | tail -1) KB"
        if [ "$t" != none ] && [ -n "$t" ] && [[ "$(conf PushIp)" =~ ^(127\.0\.0\.1|localhost)$ ]] && [ -d "$dir" ] \
            && touch "$dir/.push_test"; then
            echo "Remote Disk Space Available: $(df -k --output=avail "$dir" | tail -1) KB"
            echo "Push test passed"; rm -f "$dir/.push_test"
        else echo "ERROR: Push test failed to $t://$(conf PushIp)$dir" | tee -a /usr/log/tasBackup.log; exit 1; fi ;;
    esac ;;
html-message-admin) # info | remove <key> | install <key> <file in /home/cfguser>
    h=$D/html
    case "$1" in
    info) (cd $h && ls *.html 2>/dev/null | sed 's/\.html$//' | tr '\n' ' '); echo ;;
    remove) [ -f "$h/$2.html" ] || { echo "ERROR: no message at $2"; exit 1; }; rm -f "$h/$2.html"; echo "Removed $2" ;;
    install) case "$2" in left-top|left-bottom|right-top) ;; *) echo "ERROR: unknown position $2"; exit 1 ;; esac
        f=$3; [ -f "$f" ] || f=/home/cfguser/$(basename "$3"); [ -f "$f" ] || { echo "ERROR: $3 not found"; exit 1; }
        cp "$f" "$h/$2.html"; echo "Installed $(basename "$f") at $2" ;;
    esac ;;
ls-radius-manage) # rows: user enabled failures last-failure from last-password-change
    u=$D/radius/users; th=$D/radius/failure_threshold
    case "$1" in
    -q) printf 'Login\tEnabled\tFailures\tLast Failure\tFrom\tPassword Changed\n'; cat $u ;;
    -l) if [ -n "$2" ]; then echo "$2" > $th; else echo "failure_threshold = $(cat $th)"; fi ;;
    -u) grep -q "^$2	" $u || { echo "ERROR: no user $2"; exit 1; }
        sed -i "s/^$2\t[a-z]*\t[0-9]*\t/$2\ttrue\t0\t/" $u ;;
    --chgpwd) grep -q "^$2	" $u || { echo "ERROR: no user $2"; exit 1; }
        [ ${#3} -ge 8 ] || { echo "ERROR: password too short"; exit 1; }
        echo "$2 $(echo -n "$3" | sha256sum | cut -d' ' -f1)" >> $D/radius/passwords
        awk -F'\t' -v OFS='\t' -v u="$2" -v d="$(date +%F)" '$1==u{$6=d}1' $u > $u.new && mv $u.new $u ;;
    esac ;;
.reboot.sh) stop_tas -TERM; say "Reboot requested"
    echo "The system is going down for reboot NOW! (stand-in: only the TAS is stopped)" ;;
resync) say "NTP resync"; echo "NTP resync started" ;;
ntptrace) echo "127.0.0.1: stratum 2, offset 0.000021, synch distance 0.012345"
    echo "10.0.0.1: stratum 1, offset 0.000000, synch distance 0.000001, refid 'GPS'" ;;
delete-nagios-all-ts-entries) echo "Deleted $(cat $D/.ts_count) Nagios TS entries" ;;
*) echo "tas-standin: unknown command $0"; exit 127 ;;
esac
