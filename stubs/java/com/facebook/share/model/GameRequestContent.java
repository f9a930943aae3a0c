package com.facebook.share.model;

/** Stand-in for the Facebook SDK (plain, no network): a game request (invite or gift) to send. */
public final class GameRequestContent {

    /**
     * Only SEND exists in this stub; the SDK's ActionType also has ASKFOR and TURN.
     */
    public enum ActionType {
        SEND
    }

    private final String title;
    private final String message;
    private final String to;
    private final ActionType actionType;
    private final String objectId;

    private GameRequestContent(Builder builder) {
        title = builder.title;
        message = builder.message;
        to = builder.to;
        actionType = builder.actionType;
        objectId = builder.objectId;
    }

    /** The recipients, comma-separated. */
    public String getTo() {
        return to;
    }

    public static final class Builder {
        private String title;
        private String message;
        private String to;
        private ActionType actionType;
        private String objectId;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
