package com.norvario.core.manifest;

/**
 * A manifest that can be previewed from the app: its name and PIN to enter, the manifest link,
 * and whether it is open, with the messages shown for each case.
 */
public class ManifestPreviewItem {

    private String name;
    private String pin;
    private String link;
    private boolean open;
    private String openMessage;
    private String closeMessage;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getPin() { return pin; }

    public void setPin(String pin) { this.pin = pin; }

    public String getLink() { return link; }

    public void setLink(String link) { this.link = link; }

    public boolean isOpen() { return open; }

    public void setOpen(boolean open) { this.open = open; }

    public String getOpenMessage() { return openMessage; }

    public void setOpenMessage(String openMessage) { this.openMessage = openMessage; }

    public String getCloseMessage() { return closeMessage; }

    public void setCloseMessage(String closeMessage) { this.closeMessage = closeMessage; }
}
