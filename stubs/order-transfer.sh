#!/usr/bin/env bash
# Stand-in for the work-order file-transfer script that the shpath setting names (not the real one).
# Arguments: $1 order number, $2 zip paths separated by '|', $3 timestamp, $4 zip password, $5 applicant.
# Copies each zip into the drop folder $ORDER_DROP_DIR/<order> (default ./datamanager/order-drop/<order>)
# under the stored name that message 1002 registers (FJURL): every '.' of the file name gets '_$3'
# before it, then '.zip' (report.txt.zip -> report_<timestamp>.txt.zip). Fails when one is missing.
set -e
drop="${ORDER_DROP_DIR:-datamanager/order-drop}"
mkdir -p "$drop/$1"
IFS='|' read -r -a zips <<< "$2"
for zip in "${zips[@]}"; do
    if [ ! -f "$zip" ]; then
        echo "missing: $zip" >&2
        exit 1
    fi
    name="$(basename "$zip" .zip)"
    cp "$zip" "$drop/$1/${name//./_$3.}.zip"
done
echo "$1 $3 $5: ${#zips[@]} file(s) -> $drop/$1"
