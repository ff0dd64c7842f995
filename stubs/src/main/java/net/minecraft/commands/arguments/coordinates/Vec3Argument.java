// Stand-in for Minecraft's Vec3Argument: "x y z", each absolute or ~ relative to the source's position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {

    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, Coordinates.class).getPosition(ctx.getSource());
    }

    /**
     * Minecraft's vec3() centres whole-number absolute x and z by adding 0.5, and it accepts ^
     * local coordinates; here "3 64 5" gives exactly (3, 64, 5).
     */
    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        boolean[] relative = new boolean[3];
        double[] value = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) reader.skip();
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) reader.skip();
            boolean number = reader.canRead() && reader.peek() != ' ';
            if (number || !relative[i]) value[i] = reader.readDouble();
        }
        return source -> {
            Vec3 p = source.getPosition();
            return new Vec3(relative[0] ? p.x + value[0] : value[0],
                    relative[1] ? p.y + value[1] : value[1],
                    relative[2] ? p.z + value[2] : value[2]);
        };
    }
}
