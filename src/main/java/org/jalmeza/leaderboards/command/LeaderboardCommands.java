/*
 * Registers the /leaderboard command tree, with /lb as an alias, and implements each subcommand by
 * delegating to the board, hologram, mannequin, manual-board and emote managers. Brigadier parses
 * the input, and each handler turns the result into chat feedback plus an integer result.
 * Read-only commands (list, show) are open to everyone, while anything that creates, removes or
 * reloads state is gated by op. Manual boards follow a fixed sequence: change the provider, save
 * it through BoardFiles, then refresh that one board so displays pick up the change.
 */
package org.jalmeza.leaderboards.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.phys.Vec3;

import org.jalmeza.leaderboards.api.Snapshot;
import org.jalmeza.leaderboards.api.StatEntry;
import org.jalmeza.leaderboards.api.StatProvider;
import org.jalmeza.leaderboards.board.BoardText;
import org.jalmeza.leaderboards.board.LeaderboardManager;
import org.jalmeza.leaderboards.compat.EmotecraftCompat;
import org.jalmeza.leaderboards.config.LeaderboardsConfig;
import org.jalmeza.leaderboards.hologram.BoardHologram;
import org.jalmeza.leaderboards.hologram.HologramManager;
import org.jalmeza.leaderboards.mannequin.Mannequin;
import org.jalmeza.leaderboards.mannequin.MannequinManager;
import org.jalmeza.leaderboards.manual.BoardFiles;
import org.jalmeza.leaderboards.manual.ManualProvider;
import org.jalmeza.leaderboards.util.Lang;

public final class LeaderboardCommands {
    private LeaderboardCommands() {}

    /**
     * Suggests every registered board id for the board argument.
     */
    private static final SuggestionProvider<CommandSourceStack> BOARDS =
            (ctx, b) -> SharedSuggestionProvider.suggest(LeaderboardManager.ids(), b);

    /**
     * Offers only boards backed by ManualProvider, because the manual delete, set and remove
     * commands reject any other kind of board.
     */
    private static final SuggestionProvider<CommandSourceStack> MANUAL_BOARDS =
            (ctx, b) -> {
                List<String> ids = new ArrayList<>();
                for (StatProvider p : LeaderboardManager.providers()) if (p instanceof ManualProvider) ids.add(p.id());
                return SharedSuggestionProvider.suggest(ids, b);
            };

    /**
     * Offers both hologram and mannequin ids, because remove accepts either kind of object.
     */
    private static final SuggestionProvider<CommandSourceStack> OBJECTS = (ctx, b) -> {
        MinecraftServer server = ctx.getSource().getServer();
        List<String> ids = new ArrayList<>();
        HologramManager.all(server).forEach(h -> ids.add(h.id));
        MannequinManager.all(server).forEach(m -> ids.add(m.id));
        return SharedSuggestionProvider.suggest(ids, b);
    };

    /**
     * Offers only mannequin ids, because emotes apply just to mannequins.
     */
    private static final SuggestionProvider<CommandSourceStack> MANNEQUINS = (ctx, b) -> {
        List<String> ids = new ArrayList<>();
        MannequinManager.all(ctx.getSource().getServer()).forEach(m -> ids.add(m.id));
        return SharedSuggestionProvider.suggest(ids, b);
    };

    /**
     * Adds "none" to the emote names, because emote treats that word as the request to clear a
     * mannequin's emote.
     */
    private static final SuggestionProvider<CommandSourceStack> EMOTES = (ctx, b) -> {
        List<String> names = new ArrayList<>(EmotecraftCompat.names());
        names.add("none");
        return SharedSuggestionProvider.suggest(names, b);
    };

    /**
     * Permission level 2 is the usual operator level, and every mutating subcommand requires it.
     */
    private static boolean op(CommandSourceStack s) { return s.hasPermission(2); }

    /**
     * Brigadier picks a literal child over an argument when the typed word matches it, so a board
     * whose id equals list, objects, remove, refresh, reload, emote or manual can't be reached
     * through the board argument.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        LiteralCommandNode<CommandSourceStack> root = d.register(
                Commands.literal("leaderboard")
                        .then(Commands.literal("list").executes(LeaderboardCommands::list))
                        .then(Commands.literal("objects").requires(LeaderboardCommands::op)
                                .executes(LeaderboardCommands::objects))
                        .then(Commands.literal("remove").requires(LeaderboardCommands::op)
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests(OBJECTS).executes(LeaderboardCommands::remove)))
                        .then(Commands.literal("refresh").requires(LeaderboardCommands::op)
                                .executes(LeaderboardCommands::refresh))
                        .then(Commands.literal("reload").requires(LeaderboardCommands::op)
                                .executes(LeaderboardCommands::reload))
                        .then(Commands.literal("emote").requires(LeaderboardCommands::op)
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests(MANNEQUINS)
                                        .then(Commands.argument("emote", StringArgumentType.word())
                                                .suggests(EMOTES).executes(LeaderboardCommands::emote))))
                        .then(manual())
                        .then(Commands.argument("board", StringArgumentType.word())
                                .suggests(BOARDS)
                                .executes(LeaderboardCommands::show)
                                .then(Commands.literal("place").requires(LeaderboardCommands::op)
                                        .executes(ctx -> place(ctx, ctx.getSource().getPosition(), -1))
                                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                                .executes(ctx -> place(ctx, Vec3Argument.getVec3(ctx, "pos"), -1))
                                                .then(Commands.argument("count", IntegerArgumentType.integer(1, 100))
                                                        .executes(ctx -> place(ctx, Vec3Argument.getVec3(ctx, "pos"),
                                                                IntegerArgumentType.getInteger(ctx, "count"))))))
                                .then(Commands.literal("player").requires(LeaderboardCommands::op)
                                        .then(Commands.argument("rank", IntegerArgumentType.integer(1, 3))
                                                .executes(ctx -> player(ctx, ctx.getSource().getPosition()))
                                                .then(Commands.argument("pos", Vec3Argument.vec3())
                                                        .executes(ctx -> player(ctx, Vec3Argument.getVec3(ctx, "pos"))))))));
        // The alias redirects to the root node, so /lb accepts every subcommand and suggestion
        // that /leaderboard does.
        d.register(Commands.literal("lb").redirect(root));
    }

    /**
     * The op requirement sits on the manual literal, so it covers all four subcommands beneath it.
     * The title argument is a greedy string, so it takes the rest of the input, spaces included.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> manual() {
        return Commands.literal("manual").requires(LeaderboardCommands::op)
                .then(Commands.literal("create")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("title", StringArgumentType.greedyString())
                                        .executes(LeaderboardCommands::manualCreate))))
                .then(Commands.literal("delete")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(MANUAL_BOARDS).executes(LeaderboardCommands::manualDelete)))
                .then(Commands.literal("set")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(MANUAL_BOARDS)
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .then(Commands.argument("value", DoubleArgumentType.doubleArg())
                                                .executes(LeaderboardCommands::manualSet)))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(MANUAL_BOARDS)
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(LeaderboardCommands::manualRemove))));
    }

    /**
     * The header counts ids(), while the rows iterate providers(). The command result is the
     * number of ids.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        src.sendSuccess(() -> Lang.msg("list_header", Lang.hl(LeaderboardManager.ids().size())), false);
        for (StatProvider p : LeaderboardManager.providers())
            src.sendSuccess(() -> Component.literal(" - ").withStyle(ChatFormatting.DARK_GRAY)
                    .append(Lang.hl(p.id())).append(Component.literal("  ")).append(p.title()), false);
        return LeaderboardManager.ids().size();
    }

    /**
     * Prints up to defaultTopCount rows from the board's current snapshot. A null snapshot means
     * no data has been gathered yet, which is reported differently from a snapshot with no
     * entries.
     */
    private static int show(CommandContext<CommandSourceStack> ctx) {
        StatProvider p = board(ctx);
        if (p == null) return 0;
        Snapshot snap = LeaderboardManager.snapshot(p.id());
        CommandSourceStack src = ctx.getSource();
        src.sendSuccess(p::title, false);
        if (snap == null) {
            src.sendSuccess(() -> Lang.msg("no_data_yet"), false);
            return 0;
        }
        // The limit is the configured default or the number of entries, whichever is smaller. For
        // example, a default of 10 with 4 entries prints 4 rows and returns 4.
        int n = Math.min(LeaderboardsConfig.get().defaultTopCount, snap.entries().size());
        if (n == 0) {
            src.sendSuccess(() -> Lang.msg("empty"), false);
            return 0;
        }
        for (int i = 0; i < n; i++) {
            // A fresh local is needed because the lambda below can only capture an effectively
            // final variable, and the loop counter i is not.
            int rank = i + 1;
            StatEntry e = snap.entries().get(i);
            src.sendSuccess(() -> BoardText.row(p, rank, e), false);
        }
        return n;
    }

    /**
     * A count of -1 stands for an omitted count and falls back to defaultTopCount. Whatever the
     * source, the value is then capped at maxTopCount. For example, count 50 with a maximum of 20
     * creates a 20-row hologram. Without a pos argument, the hologram is placed at the command
     * source's position.
     */
    private static int place(CommandContext<CommandSourceStack> ctx, Vec3 pos, int count) {
        StatProvider p = board(ctx);
        if (p == null) return 0;
        CommandSourceStack src = ctx.getSource();
        int n = count < 0 ? LeaderboardsConfig.get().defaultTopCount : count;
        n = Math.min(n, LeaderboardsConfig.get().maxTopCount);
        BoardHologram h = HologramManager.create(src.getServer(), src.getLevel(), pos, p.id(), n);
        src.sendSuccess(() -> Lang.msg("hologram_created", Lang.hl(h.id)), true);
        return 1;
    }

    /**
     * The rank argument allows only 1 to 3, so the mannequin always shows one of the top three
     * entries.
     */
    private static int player(CommandContext<CommandSourceStack> ctx, Vec3 pos) {
        StatProvider p = board(ctx);
        if (p == null) return 0;
        CommandSourceStack src = ctx.getSource();
        int rank = IntegerArgumentType.getInteger(ctx, "rank");
        // turn the mannequin to face the command source
        float yaw = src.getRotation().y + 180f;
        Mannequin m = MannequinManager.place(src.getServer(), src.getLevel(), pos, yaw, p.id(), rank);
        src.sendSuccess(() -> Lang.msg("mannequin_placed", Lang.hl(m.id)), true);
        // With no snapshot yet, a refresh is started so the mannequin gets data. Whether a refresh
        // is already running is not checked here; the player is simply told that no data exists
        // yet.
        if (LeaderboardManager.snapshot(p.id()) == null) {
            LeaderboardManager.startRefresh(src.getServer());
            src.sendSuccess(() -> Lang.msg("no_data_yet"), false);
        }
        return 1;
    }

    /**
     * Lists holograms first, then mannequins, and returns the combined count. It returns 0 when
     * neither exists.
     */
    private static int objects(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        MinecraftServer server = src.getServer();
        Collection<BoardHologram> holograms = HologramManager.all(server);
        Collection<Mannequin> mannequins = MannequinManager.all(server);
        if (holograms.isEmpty() && mannequins.isEmpty()) {
            src.sendSuccess(() -> Lang.msg("objects_empty"), false);
            return 0;
        }
        for (BoardHologram h : holograms)
            src.sendSuccess(() -> Lang.msg("object_hologram", Lang.hl(h.id), Lang.hl(h.board),
                    Lang.hl(String.format(Locale.US, "%.0f %.0f %.0f", h.x, h.y, h.z)),
                    Lang.hl(h.dimension)), false);
        for (Mannequin m : mannequins)
            src.sendSuccess(() -> Lang.msg("object_mannequin", Lang.hl(m.id), Lang.hl(m.board),
                    Lang.hl(String.format(Locale.US, "%.0f %.0f %.0f", m.x, m.y, m.z)),
                    Lang.hl(m.dimension)), false);
        return holograms.size() + mannequins.size();
    }

    private static int remove(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().getServer();
        String id = StringArgumentType.getString(ctx, "id");
        // The || operator short-circuits. A hologram with this id is removed first, and mannequins
        // are tried only when no hologram matched, so an id shared by both removes just the
        // hologram.
        boolean ok = HologramManager.remove(server, id) || MannequinManager.remove(server, id);
        if (!ok) {
            ctx.getSource().sendFailure(Lang.err("not_found", Lang.hl(id)));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Lang.msg("removed", Lang.hl(id)), true);
        return 1;
    }

    /**
     * startRefresh reports false when it does not start a new refresh. That case is shown to the
     * player as a refresh that is already running.
     */
    private static int refresh(CommandContext<CommandSourceStack> ctx) {
        if (!LeaderboardManager.startRefresh(ctx.getSource().getServer())) {
            ctx.getSource().sendFailure(Lang.err("refresh_running"));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Lang.msg("refresh_started"), true);
        return 1;
    }

    /**
     * The mannequin must exist before anything else is checked. Clearing with "none" is handled
     * before the Emotecraft readiness check, so emotes can be cleared even when the integration is
     * unavailable.
     */
    private static int emote(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        String id = StringArgumentType.getString(ctx, "id");
        // Emote names are lowercased before comparison, so "None" and "NONE" also clear the emote,
        // and lookups use the lowercase form.
        String name = StringArgumentType.getString(ctx, "emote").toLowerCase(Locale.ROOT);
        if (MannequinManager.get(src.getServer(), id) == null) {
            src.sendFailure(Lang.err("not_found", Lang.hl(id)));
            return 0;
        }
        if (name.equals("none")) {
            MannequinManager.setEmote(src.getServer(), id, null);
            src.sendSuccess(() -> Lang.msg("emote_cleared", Lang.hl(id)), true);
            return 1;
        }
        if (!EmotecraftCompat.isReady()) {
            src.sendFailure(Lang.err("emote_unavailable"));
            return 0;
        }
        if (!EmotecraftCompat.exists(name)) {
            // The failure message includes the emote folder, so the player can see where emote
            // files are expected.
            src.sendFailure(Lang.err("emote_unknown", Lang.hl(name), Lang.hl(EmotecraftCompat.folder())));
            return 0;
        }
        MannequinManager.setEmote(src.getServer(), id, name);
        src.sendSuccess(() -> Lang.msg("emote_set", Lang.hl(name), Lang.hl(id)), true);
        return 1;
    }

    /**
     * The config is loaded first, so the compat and manager reloads that follow see any values
     * they read from the new file. The reply reports the number of board ids after the reload.
     */
    private static int reload(CommandContext<CommandSourceStack> ctx) {
        LeaderboardsConfig.load();
        EmotecraftCompat.reload();
        LeaderboardManager.reload(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Lang.msg("reloaded", Lang.hl(LeaderboardManager.ids().size())), true);
        return 1;
    }

    private static int manualCreate(CommandContext<CommandSourceStack> ctx) {
        // The id is lowercased before validation and the duplicate check, so "Kills" and "kills"
        // count as the same board.
        String id = StringArgumentType.getString(ctx, "id").toLowerCase(Locale.ROOT);
        String title = StringArgumentType.getString(ctx, "title");
        if (!LeaderboardManager.isValidId(id)) {
            ctx.getSource().sendFailure(Lang.err("invalid_id", Lang.hl(id)));
            return 0;
        }
        // Any existing provider blocks creation, not just manual ones, so a manual board can't
        // shadow a built-in board id.
        if (LeaderboardManager.provider(id) != null) {
            ctx.getSource().sendFailure(Lang.err("board_exists", Lang.hl(id)));
            return 0;
        }
        // The board file is created first, then the provider is registered, then that board is
        // refreshed at once so it has a snapshot right away.
        ManualProvider p = BoardFiles.createManual(id, title);
        LeaderboardManager.register(p);
        LeaderboardManager.refreshNow(ctx.getSource().getServer(), p);
        ctx.getSource().sendSuccess(() -> Lang.msg("manual_created", Lang.hl(id)), true);
        return 1;
    }

    /**
     * The board file is deleted before the provider is unregistered. Non-manual boards are
     * rejected by manualBoard.
     */
    private static int manualDelete(CommandContext<CommandSourceStack> ctx) {
        ManualProvider p = manualBoard(ctx);
        if (p == null) return 0;
        BoardFiles.delete(p.id());
        LeaderboardManager.unregister(ctx.getSource().getServer(), p.id());
        ctx.getSource().sendSuccess(() -> Lang.msg("manual_deleted", Lang.hl(p.id())), true);
        return 1;
    }

    /**
     * The name is a single word. A player's UUID is looked up when possible, and otherwise null is
     * stored with the entry. The value is saved to disk and the board refreshed before the
     * confirmation is sent.
     */
    private static int manualSet(CommandContext<CommandSourceStack> ctx) {
        ManualProvider p = manualBoard(ctx);
        if (p == null) return 0;
        MinecraftServer server = ctx.getSource().getServer();
        String name = StringArgumentType.getString(ctx, "name");
        double value = DoubleArgumentType.getDouble(ctx, "value");
        p.set(name, findUuid(server, name), value);
        BoardFiles.save(p);
        LeaderboardManager.refreshNow(server, p);
        ctx.getSource().sendSuccess(() -> Lang.msg("manual_set", Lang.hl(name),
                p.formatter().format(value), Lang.hl(p.id())), true);
        return 1;
    }

    private static int manualRemove(CommandContext<CommandSourceStack> ctx) {
        ManualProvider p = manualBoard(ctx);
        if (p == null) return 0;
        String name = StringArgumentType.getString(ctx, "name");
        // remove returning false means no entry with that name existed, so nothing is saved or
        // refreshed.
        if (!p.remove(name)) {
            ctx.getSource().sendFailure(Lang.err("not_found", Lang.hl(name)));
            return 0;
        }
        BoardFiles.save(p);
        LeaderboardManager.refreshNow(ctx.getSource().getServer(), p);
        ctx.getSource().sendSuccess(() -> Lang.msg("manual_removed", Lang.hl(name), Lang.hl(p.id())), true);
        return 1;
    }

    /**
     * Resolves the board argument. On an unknown id it reports the failure itself and returns
     * null, and callers then just return 0.
     */
    private static StatProvider board(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "board");
        StatProvider p = LeaderboardManager.provider(id);
        if (p == null) ctx.getSource().sendFailure(Lang.err("unknown_board", Lang.hl(id)));
        return p;
    }

    /**
     * Resolves the id argument and narrows it to ManualProvider. It sends a separate failure for
     * an unknown id and for a board of another kind, and returns null in both cases.
     */
    private static ManualProvider manualBoard(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        StatProvider p = LeaderboardManager.provider(id);
        if (p == null) {
            ctx.getSource().sendFailure(Lang.err("unknown_board", Lang.hl(id)));
            return null;
        }
        if (p instanceof ManualProvider mp) return mp;
        ctx.getSource().sendFailure(Lang.err("not_manual", Lang.hl(id)));
        return null;
    }

    /**
     * Checks online players first, then the server's profile cache. The result is null when the
     * cache is absent or has no profile for the name.
     */
    private static UUID findUuid(MinecraftServer server, String name) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) return online.getUUID();
        GameProfileCache cache = server.getProfileCache();
        if (cache == null) return null;
        Optional<GameProfile> profile = cache.get(name);
        return profile.map(GameProfile::getId).orElse(null);
    }
}
