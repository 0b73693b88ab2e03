#!/usr/bin/env bash
# Makes the placeholder binaries of the sample content (stubs/server/content/binaries) with ffmpeg
# (Debian package "ffmpeg"): solid-colour PNG/JPEG images, a two-frame GIF, two short MP3 tones and
# three one-second H.264 MP4 clips of a solid colour. The files are committed; run this again only to
# remake them. Binary.Data in content.sql names these files.
set -euo pipefail
out="$(cd "$(dirname "$0")" && pwd)/binaries"
mkdir -p "$out"
ff=(ffmpeg -hide_banner -loglevel error -y)
bitexact=(-map_metadata -1 -fflags +bitexact -flags:v +bitexact)

img() { # name colour size
  "${ff[@]}" -f lavfi -i "color=c=$2:s=$3" -frames:v 1 "${bitexact[@]}" "$out/$1"
}
mp3() { # name frequency
  "${ff[@]}" -f lavfi -i "sine=frequency=$2:duration=1" -ac 1 -ar 22050 -c:a libmp3lame -b:a 32k \
    -map_metadata -1 -fflags +bitexact -flags:a +bitexact "$out/$1"
}
mp4() { # name colour
  "${ff[@]}" -f lavfi -i "color=c=$2:s=160x120:d=1:r=10" -c:v libx264 -profile:v baseline -pix_fmt yuv420p \
    -movflags +faststart "${bitexact[@]}" "$out/$1"
}

# map markers and icons (kept on the device: ForceDownload=1)
img icon-cluster.png 0xF57C00 48x48
img icon-narrative.png 0x7B1FA2 48x48
img icon-route.png 0xC62828 48x48
img theme1-on.png 0x2E7D32 64x64
img theme1-off.png 0xA5D6A7 64x64
img theme1-multi.png 0x00838F 48x48
img theme1-marker.png 0x1B5E20 48x48
img theme2-off.png 0x90CAF9 64x64
img theme2-multi.png 0x006064 48x48
img theme2-marker.png 0x0D47A1 48x48
img poi-marker.png 0xD81B60 48x48
img game-question-icon.png 0xFFB300 48x48
img narrativ-icon.png 0x6A1B9A 48x48
img narrativpoi-icon.png 0xAB47BC 48x48

# pictures
img poi1-thumb.png 0x66BB6A 160x120
img poi2-thumb.png 0x8D6E63 160x120
img poi3-thumb.png 0x26A69A 160x120
img poi1-t1.jpg 0x558B2F 800x600
img poi1-t2.jpg 0x3949AB 800x600
img poi2-t1.jpg 0x6D4C41 800x600
img poi3-t2.jpg 0x00897B 800x600
img gallery-image.jpg 0x7CB342 800x600
img gallery-video-thumb.png 0x37474F 320x240
img facility-toilet.png 0x0288D1 64x64
img facility-parking.png 0x455A64 64x64
img route1.jpg 0xE53935 800x600
img quiz1.png 0xFDD835 320x240
img game-background.jpg 0x4E342E 480x800
img game-question1.png 0xFFCA28 320x240
img game-question2.png 0xFFA000 320x240
img narrativpoi-bg.jpg 0x4A148C 480x800
img narrativpoi-videothumb.png 0x311B92 320x240
img info-image.png 0x00ACC1 320x240
img intro-icon.png 0xF4511E 96x96
img intro-bg1.jpg 0x2E7D32 480x800
img intro-bg2.jpg 0x1565C0 480x800
img event1.png 0xEC407A 320x240
img event2.png 0x5C6BC0 320x240
img profile-icon.png 0x8E24AA 96x96

# a two-frame animated GIF
"${ff[@]}" -f lavfi -i "color=c=0xF9A825:s=64x64:d=0.5:r=2" -f lavfi -i "color=c=0xEF6C00:s=64x64:d=0.5:r=2" \
  -filter_complex "[0:v][1:v]concat=n=2:v=1[v]" -map "[v]" -loop 0 "${bitexact[@]}" "$out/gallery-anim.gif"

# sound and video
mp3 audio-da.mp3 440
mp3 audio-en.mp3 660
mp4 gallery-video.mp4 0x1565C0
mp4 narrativ-video-da.mp4 0xC62828
mp4 narrativ-video-en.mp4 0x2E7D32
