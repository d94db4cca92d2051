#!/usr/bin/env python3
"""Stand-in for the NFC card reader device: serves the cards of file CARDS on a pseudo-terminal
linked at LINK, and stays silent after the last card. Usage: reader.py CARDS LINK"""
import os, pty, sys, tty

cards = [[bytes.fromhex(word) for word in line.split()] for line in open(sys.argv[1]) if line.strip()]
master, slave = pty.openpty()
tty.setraw(slave)
if os.path.lexists(sys.argv[2]):
    os.remove(sys.argv[2])
os.symlink(os.ttyname(slave), sys.argv[2])
card = None
while True:
    command = os.read(master, 1)
    if command == b"S" and cards:
        card = cards.pop(0)
        os.write(master, card[0])
    elif command == b"T" and card:
        os.write(master, bytes([len(card) - 1]) + b"".join(card[1:]))
