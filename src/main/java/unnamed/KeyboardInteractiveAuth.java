package unnamed;

import java.io.IOException;

/**
 * Runs SSH keyboard-interactive user authentication over the session. It sends a request for the
 * method, then answers each info request from the server. It uses the configured password once
 * when the server asks exactly one hidden "password:" question. Every other question goes to the
 * user through info. It returns true on success. It returns false when the server refuses before
 * asking anything or replies with another message. After prompts, a failure is either retried with
 * a new request or thrown, depending on the answers given.
 */
class KeyboardInteractiveAuth extends UserAuth {

    @Override
    public boolean init(SessionContext context, LoginInfo info, ConfigNode node)
            throws Exception {
        boolean loop = true;
        boolean ret = false;
        super.init(context, info, node);

        boolean failOnUnsupport = false;

        // The stored password is encoded once and used for at most one prompt. After that it is
        // set to null, so a repeated password question goes to the user.
        byte[] passwd = null;
        if (passwd == null) {
            String tmp = this.node.get(ConfigNode.PASSWORD);
            if (tmp != null) {
                passwd = ByteCodec.encode(tmp);
            }
        }

        while (loop) {
            int command;

            // first stays true until an info request arrives. A failure while it is still true
            // means the method was refused outright.
            boolean first = true;
            loop = false;
            ret = false;

            // user authentication request
            this.connection.beginPacket();
            // Message 50 is the user-auth request. The last two fields are the empty language tag
            // and submethods.
            this.transport.putByte((byte) 50);

            this.transport.append(ByteCodec.encode(user));
            this.transport.append(ByteCodec.encode("ssh-connection"));
            this.transport.append(ByteCodec.encode("keyboard-interactive"));
            this.transport.append(ByteCodec.encode(""));
            this.transport.append(ByteCodec.encode(""));
            context.write(this.connection);

            while (true) {
                this.transport = context.readPacket(this.transport);
                // The command is masked to 0..255. All the codes compared below are under 128, so
                // their byte casts keep their values.
                command = (this.transport.getCommand()) & 0xFF;

                // success
                if (command == (byte) 52) {
                    ret = true;
                    break;
                }

                // banner
                if (command == (byte) 53) {
                    this.transport.getInt();
                    this.transport.getByte();
                    this.transport.getByte();
                    byte[] message = this.transport.getString();
                    this.transport.getString();
                    String foo = ByteCodec.decode(message);
                    info.askChoice(
                            Messages.getMessage(150),
                            foo, new String[]{"Ok"}, 0);
                    continue;
                }

                // anything but an info request ends this attempt
                if (command != (byte) 60) {
                    break;
                }

                first = false;

                this.transport.getInt();
                this.transport.getByte();
                this.transport.getByte();

                String name = ByteCodec.decode(this.transport.getString());
                String instruction = ByteCodec.decode(this.transport.getString());
                ByteCodec.decode(this.transport.getString());

                int num = this.transport.getInt();
                // each prompt takes at least a length field and an echo flag
                if (num < 0 || num > this.transport.data.length / 5) {
                    throw new IOException("invalid number of prompts: " + num);
                }
                String[] prompt = new String[num];
                boolean[] echo = new boolean[num];
                for (int i = 0; i < num; i++) {
                    prompt[i] = ByteCodec.decode(this.transport.getString());
                    echo[i] = this.transport.getByte() != 0;
                }

                byte[][] response = null;
                String[] foo = null;

                // An info request with no prompts, name or instruction skips the questions and
                // leaves response null.
                if (num > 0 || name.length() > 0 || instruction.length() > 0) {

                    if (passwd != null && prompt.length == 1 && !echo[0]
                            && (prompt[0].toLowerCase()).startsWith("password:")) {

                        response = new byte[1][];
                        response[0] = passwd;
                        passwd = null;
                    } else {
                        foo = new String[prompt.length];

                        for (int i = 0; i < foo.length; i++) {
                            // Each question shows the instruction, then the prompt on a new line.
                            foo[i] = info.askConfirm("Query",
                                    (new StringBuffer()).append(instruction).append("\n").append(prompt[i]).toString(),
                                    false, "");
                            // A cancelled prompt is answered with an empty string, so the answer
                            // count still matches the prompt count, and is marked so that the
                            // failure that follows is reported rather than retried.
                            if (foo[i] == null) {
                                foo[i] = "";
                                failOnUnsupport = true;
                            }
                        }

                        if (foo != null) {
                            response = new byte[foo.length][];
                            for (int i = 0; i < foo.length; i++) {
                                response[i] = ByteCodec.encode(foo[i]);
                            }
                        }
                    }

                }

                // info response
                this.connection.beginPacket();
                this.transport.putByte((byte) 61);

                // If there are prompts but no answers, the reply sends one empty string per prompt
                // and marks the attempt to be thrown on failure. Answers whose count doesn't match
                // the prompts are replaced by a count of zero.
                if (num > 0 && (response == null || num != response.length)) {
                    if (response == null) {
                        this.transport.putInt(num);
                        for (int i = 0; i < num; i++) {
                            this.transport.append(ByteCodec.encode(""));
                        }
                    } else {
                        this.transport.putInt(0);
                    }
                    if (response == null) {
                        failOnUnsupport = true;
                    }
                } else {
                    // With no prompts, this sends a count of zero, so a null response is never
                    // indexed.
                    this.transport.putInt(num);
                    for (int i = 0; i < num; i++) {
                        this.transport.append(response[i]);
                    }
                }

                context.write(this.connection);
            }

            if (ret) {
                return true;
            }

            // failure
            if (command == (byte) 51) {
                this.transport.getInt();
                this.transport.getByte();
                this.transport.getByte();
                byte[] methods = this.transport.getString();
                command = this.transport.getByte();
                if (command != 0) {
                    throw new LabeledItem(ByteCodec.decode(methods));
                }

                if (first) {
                    return false;
                }

                // Marked when prompts were answered with empty strings or cancelled. Such a failure
                // is reported rather than retried.
                if (failOnUnsupport) {
                    throw new AuthMethodException("keyboard-interactive");
                }

                // A plain failure after prompts starts over with a new request. The stored
                // password has been used by now, so the next password prompt goes to the user.
                loop = true;
                continue;
            }

            // Any other message ends the attempt with false.
            return false;
        }
        return ret;
    }

}
