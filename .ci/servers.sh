#!/bin/bash
# Installs and (re)starts the servers the sync and welcome tests talk to, all on loopback:
# vsftpd (FTP, port 21), samba (SMB1 for jcifs 1.3.17, ports 445/139) and apache2 (https on
# port 443: WebDAV under /webdav/ and the welcome job's sample images). Run as root; idempotent.
# The test JVM needs: -Djavax.net.ssl.trustStore=$TRUSTSTORE
#   -Djavax.net.ssl.trustStorePassword=$TRUSTSTORE_PASSWORD -Djdk.net.hosts.file=$HOSTS_FILE
set -e

SYNC_USER=pnsync                    # FTP, CIFS and WebDAV user
SYNC_PASSWORD=pnsync
FTP_ROOT=/srv/pnftp                 # FTP login directory (remote path "" or relative to it)
SMB_SHARE=pnshare                   # smb://127.0.0.1/pnshare/ (remote path "pnshare[/sub]")
SMB_ROOT=/srv/pnshare
DAV_ROOT=/srv/pndav                 # https://localhost/webdav/ (remote path "webdav[/sub]")
WEB_ROOT=/srv/pnweb                 # https://samples.example/pniris/oobe/sample-images/
CONF_DIR=/etc/pnsync                # certificate, truststore, hosts file
TRUSTSTORE=$CONF_DIR/truststore.p12
TRUSTSTORE_PASSWORD=changeit
HOSTS_FILE=$CONF_DIR/hosts

export DEBIAN_FRONTEND=noninteractive
apt-get update -qq
apt-get install -y -qq vsftpd samba apache2 openssl >/dev/null

# User and directories
id "$SYNC_USER" >/dev/null 2>&1 || useradd -d "$FTP_ROOT" -s /bin/sh "$SYNC_USER"
echo "$SYNC_USER:$SYNC_PASSWORD" | chpasswd
mkdir -p "$FTP_ROOT" "$SMB_ROOT" "$DAV_ROOT" "$WEB_ROOT/pniris/oobe/sample-images" "$CONF_DIR"
chown "$SYNC_USER:" "$FTP_ROOT" "$SMB_ROOT"
chown www-data: "$DAV_ROOT"

# FTP
cat >/etc/vsftpd.conf <<EOF
listen=YES
listen_address=127.0.0.1
anonymous_enable=NO
local_enable=YES
write_enable=YES
local_umask=022
local_root=$FTP_ROOT
pasv_enable=YES
pasv_address=127.0.0.1
pasv_min_port=40000
pasv_max_port=40100
seccomp_sandbox=NO
isolate=NO
isolate_network=NO
secure_chroot_dir=/var/run/vsftpd/empty
pam_service_name=vsftpd
EOF
service vsftpd stop >/dev/null || true
service vsftpd start

# CIFS: jcifs 1.3.17 speaks only SMB1 with NTLM
cat >/etc/samba/smb.conf <<EOF
[global]
   workgroup = WORKGROUP
   server role = standalone server
   server min protocol = NT1
   ntlm auth = yes
   map to guest = never
   interfaces = lo
   bind interfaces only = yes
   disable netbios = yes
   log file = /var/log/samba/log.%m

[$SMB_SHARE]
   path = $SMB_ROOT
   read only = no
   valid users = $SYNC_USER
EOF
printf '%s\n%s\n' "$SYNC_PASSWORD" "$SYNC_PASSWORD" | smbpasswd -s -a "$SYNC_USER" >/dev/null
service smbd stop >/dev/null || true
service smbd start

# Certificate for localhost, samples.example and 127.0.0.1
if [ ! -f "$CONF_DIR/server.crt" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
    -addext "subjectAltName=DNS:localhost,DNS:samples.example,IP:127.0.0.1" \
    -keyout "$CONF_DIR/server.key" -out "$CONF_DIR/server.crt" 2>/dev/null
fi

# Sample images image1.jpg .. image5.jpg, plain colours, 64x48
cat >"$CONF_DIR/SampleImages.java" <<'EOF'
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class SampleImages {
    public static void main(String[] args) throws Exception {
        Color[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
        for (int i = 0; i < colors.length; i++) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++)
                for (int y = 0; y < 48; y++)
                    image.setRGB(x, y, colors[i].getRGB());
            ImageIO.write(image, "jpg", new File(args[0], "image" + (i + 1) + ".jpg"));
        }
    }
}
EOF
java -Djava.awt.headless=true "$CONF_DIR/SampleImages.java" "$WEB_ROOT/pniris/oobe/sample-images"

# https with WebDAV
htpasswd -cb "$CONF_DIR/htpasswd" "$SYNC_USER" "$SYNC_PASSWORD" 2>/dev/null
printf 'ServerName localhost\nListen 127.0.0.1:443\n' >/etc/apache2/ports.conf
cat >/etc/apache2/sites-available/pnsync.conf <<EOF
<VirtualHost 127.0.0.1:443>
    ServerName localhost
    ServerAlias samples.example
    SSLEngine on
    SSLCertificateFile $CONF_DIR/server.crt
    SSLCertificateKeyFile $CONF_DIR/server.key
    DocumentRoot $WEB_ROOT
    <Directory $WEB_ROOT>
        Require all granted
    </Directory>
    Alias /webdav $DAV_ROOT
    <Directory $DAV_ROOT>
        DAV On
        AuthType Basic
        AuthName "pnsync"
        AuthUserFile $CONF_DIR/htpasswd
        Require valid-user
    </Directory>
</VirtualHost>
EOF
a2enmod -q ssl dav dav_fs auth_basic >/dev/null
a2dissite -q 000-default >/dev/null || true
a2ensite -q pnsync >/dev/null
service apache2 stop >/dev/null || true
service apache2 start

# Trust and name resolution for the test JVM
cacerts=$(readlink -f "$(dirname "$(readlink -f "$(command -v java)")")/../lib/security/cacerts")
rm -f "$TRUSTSTORE"
keytool -importkeystore -noprompt -srckeystore "$cacerts" -srcstorepass changeit \
  -destkeystore "$TRUSTSTORE" -deststorepass "$TRUSTSTORE_PASSWORD" >/dev/null 2>&1
keytool -importcert -noprompt -alias pnsync-localhost -file "$CONF_DIR/server.crt" \
  -keystore "$TRUSTSTORE" -storepass "$TRUSTSTORE_PASSWORD" >/dev/null 2>&1
echo "127.0.0.1 localhost samples.example" >"$HOSTS_FILE"

echo "servers: FTP 127.0.0.1:21, smb://127.0.0.1/$SMB_SHARE/, https://localhost/webdav/ (user $SYNC_USER)"
echo "servers: -Djavax.net.ssl.trustStore=$TRUSTSTORE -Djavax.net.ssl.trustStorePassword=$TRUSTSTORE_PASSWORD -Djdk.net.hosts.file=$HOSTS_FILE"
