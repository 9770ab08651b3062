// The host platform's part, played by a small runner: reads a run file (README.md), builds the
// records, registers an operation plug-in's validators (or takes one validator), runs them and
// prints each record's messages. Exits 1 when a validator refuses the whole operation.
package kd.bos.runner;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.opplugin.web.SWCDataBaseOp;

public final class OperationRunner {
    private OperationRunner() {
    }

    public static void main(String[] args) throws Exception {
        String run = Files.readString(Path.of(args[0]), StandardCharsets.UTF_8);
        int code = run(run, new PrintStream(System.out, true, StandardCharsets.UTF_8));
        if (code != 0) {
            System.exit(code);
        }
    }

    /**
     * @return 0, or 1 when the operation is refused
     */
    public static int run(String runJson, PrintStream out) throws ReflectiveOperationException {
        ExtendedDataEntity[] dataEntities;
        try {
            dataEntities = validate(runJson);
        } catch (KDBizException e) {
            out.println("refused: " + e.getMessage());
            return 1;
        }
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject record = dataEntities[i].getDataEntity();
            String number = record.getString("number");
            String label = "#" + (i + 1) + " " + (number == null || number.isEmpty() ? String.valueOf(record.getLong("id")) : number);
            if (dataEntities[i].getMessages().isEmpty()) {
                out.println(label + " ok");
            }
            dataEntities[i].getMessages().forEach(message -> out.println(label + " " + message));
        }
        return 0;
    }

    /**
     * Builds the run's records and runs its validators on them.
     *
     * @return the records, with the messages the validators added
     * @throws KDBizException where a validator refuses the whole operation
     */
    public static ExtendedDataEntity[] validate(String runJson) throws ReflectiveOperationException {
        JsonObject run = JsonParser.parseString(runJson).getAsJsonObject();
        String entityKey = run.get("entity").getAsString();
        RequestContext.get().setLang(run.has("lang") ? run.get("lang").getAsString() : Lang.zh_CN);
        JsonObject permissions = run.has("permissions") ? run.getAsJsonObject("permissions") : new JsonObject();
        SWCPermissionServiceHelper.setPermissions(ids(permissions, "orgs"), ids(permissions, "payrollgroups"));
        DataStore.load(run.has("store") ? run.getAsJsonObject("store") : new JsonObject());
        Map<String, String> variables = new HashMap<>();
        if (run.has("variables")) {
            run.getAsJsonObject("variables").entrySet().forEach(var -> variables.put(var.getKey(), var.getValue().getAsString()));
        }
        List<ExtendedDataEntity> records = new ArrayList<>();
        for (JsonElement row : run.getAsJsonArray("data")) {
            records.add(new ExtendedDataEntity(DataStore.toRecord(entityKey, row.getAsJsonObject())));
        }
        ExtendedDataEntity[] dataEntities = records.toArray(new ExtendedDataEntity[0]);

        Object plugin = Class.forName(run.get("plugin").getAsString()).getDeclaredConstructor().newInstance();
        List<AbstractValidator> validators;
        if (plugin instanceof SWCDataBaseOp) {
            SWCDataBaseOp op = (SWCDataBaseOp) plugin;
            op.onPreparePropertys(new PreparePropertysEventArgs());
            AddValidatorsEventArgs args = new AddValidatorsEventArgs();
            op.onAddValidators(args);
            validators = args.getValidators();
        } else {
            validators = List.of((AbstractValidator) plugin);
        }
        for (AbstractValidator validator : validators) {
            validator.initialize(entityKey, run.get("operation").getAsString(), new OperateOption(variables), dataEntities);
            validator.validate();
        }
        return dataEntities;
    }

    private static List<Long> ids(JsonObject permissions, String key) {
        if (!permissions.has(key)) {
            return null;
        }
        List<Long> ids = new ArrayList<>();
        permissions.getAsJsonArray(key).forEach(id -> ids.add(id.getAsLong()));
        return ids;
    }
}
