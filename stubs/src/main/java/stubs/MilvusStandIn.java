// Stand-in for the Milvus vector database used by MilvusServiceImpl. It is NOT the real Milvus server:
// collections live in memory only (gone on restart) and it listens on 127.0.0.1 (loopback) only.
// It speaks the gRPC API of the Milvus Java SDK's generated classes (io.milvus.grpc) and answers just
// the calls MilvusServiceClient (SDK 2.5.10) makes for that class: Connect, HasCollection,
// CreateCollection, DescribeCollection, ShowCollections, CreateIndex, DescribeIndex, LoadCollection,
// ReleaseCollection, DropIndex, DropCollection, Insert and Query. Every other RPC answers UNIMPLEMENTED.
package stubs;

import com.google.protobuf.InvalidProtocolBufferException;
import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;
import io.milvus.grpc.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MilvusStandIn extends MilvusServiceGrpc.MilvusServiceImplBase {

    /** The SDK sends the database chosen in ConnectParam as a "dbname" header on every call. */
    private static final Metadata.Key<String> DB_HEADER = Metadata.Key.of("dbname", Metadata.ASCII_STRING_MARSHALLER);
    private static final Context.Key<String> DB = Context.key("dbname");
    /** Milvus refuses queries whose offset + limit exceeds this window. */
    private static final long MAX_WINDOW = 16384;
    private static final Set<DataType> SUPPORTED = Set.of(DataType.Int64, DataType.VarChar, DataType.FloatVector);
    private static final Set<String> OPERATORS = Set.of("==", "!=", ">=", "<=", ">", "<");
    private static final Pattern TOKEN =
            Pattern.compile("\\s*(&&|==|!=|>=|<=|>|<|\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^'\\\\]|\\\\.)*'|-?\\d+|\\w+)\\s*");

    /** One collection; every read or write of its mutable state synchronizes on it. */
    private static final class Coll {
        final long id;
        final long createdMs = System.currentTimeMillis();
        final CollectionSchema schema;
        final int shards;
        final ConsistencyLevel consistency;
        final List<Map<String, Object>> rows = new ArrayList<>(); // insertion order = id order
        final Map<String, IndexDescription> indexes = new LinkedHashMap<>(); // by field name
        long nextRowId = 1;
        boolean loaded;

        Coll(long id, CollectionSchema schema, int shards, ConsistencyLevel consistency) {
            this.id = id;
            this.schema = schema;
            this.shards = shards;
            this.consistency = consistency;
        }
    }

    /** A refused request: its status goes back in the response instead of a result. */
    private static final class Failure extends RuntimeException {
        final Status status;

        Failure(int code, ErrorCode legacy, String reason) {
            super(reason, null, false, false);
            status = Status.newBuilder().setCode(code).setErrorCode(legacy).setReason(reason).build();
        }
    }

    /** database name -> collection name -> collection */
    private final Map<String, Map<String, Coll>> databases = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000); // collection and index ids

    /** Starts the server on 127.0.0.1:port and returns; the gRPC threads keep serving. */
    public static void start(int port) throws Exception {
        ServerInterceptor dbFromHeader = new ServerInterceptor() {
            @Override
            public <Q, R> ServerCall.Listener<Q> interceptCall(ServerCall<Q, R> call, Metadata headers,
                                                               ServerCallHandler<Q, R> next) {
                // The stub reads only the database header and ignores any credentials the SDK
                // sends, whereas real Milvus with authentication enabled checks them and refuses
                // calls without valid ones.
                return Contexts.interceptCall(Context.current().withValue(DB, headers.get(DB_HEADER)), call, headers, next);
            }
        };
        NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port))
                .maxInboundMessageSize(256 << 20)
                .addService(ServerInterceptors.intercept(new MilvusStandIn(), dbFromHeader))
                .build()
                .start();
    }

    // ---------------------------------------------------------------- connection and collections

    @Override
    public void connect(ConnectRequest req, StreamObserver<ConnectResponse> out) {
        answer(out, s -> ConnectResponse.newBuilder().setStatus(s).build(), () -> ConnectResponse.newBuilder()
                .setStatus(ok()).setIdentifier(ids.incrementAndGet())
                .setServerInfo(ServerInfo.newBuilder().setBuildTags("in-memory stand-in").setDeployMode("STANDALONE")).build());
    }

    @Override
    public void hasCollection(HasCollectionRequest req, StreamObserver<BoolResponse> out) {
        answer(out, s -> BoolResponse.newBuilder().setStatus(s).build(), () -> BoolResponse.newBuilder()
                .setStatus(ok()).setValue(db(req.getDbName()).containsKey(req.getCollectionName())).build());
    }

    @Override
    public void createCollection(CreateCollectionRequest req, StreamObserver<Status> out) {
        answer(out, s -> s, () -> {
            CollectionSchema.Builder schema;
            try {
                schema = CollectionSchema.parseFrom(req.getSchema()).toBuilder();
            } catch (InvalidProtocolBufferException e) {
                throw invalid("schema is not a valid CollectionSchema");
            }
            schema.setName(req.getCollectionName()).setDbName(dbName(req.getDbName()));
            for (int i = 0; i < schema.getFieldsCount(); i++) {
                FieldSchema f = schema.getFields(i);
                if (!SUPPORTED.contains(f.getDataType())) {
                    // Real Milvus also stores Bool, Int8 to Int32, Float, Double, JSON, Array and
                    // other vector types, but this stub refuses any field outside Int64, VarChar
                    // and FloatVector when the collection is created.
                    throw invalid("field " + f.getName() + ": type " + f.getDataType() + " is not supported by this stand-in");
                }
                schema.setFields(i, f.toBuilder().setFieldID(100 + i)); // Milvus numbers user fields from 100
            }
            List<FieldSchema> pks = schema.getFieldsList().stream().filter(FieldSchema::getIsPrimaryKey).toList();
            // Real Milvus also accepts a VarChar primary key, but this stub requires the single
            // primary key to be Int64.
            if (pks.size() != 1 || pks.get(0).getDataType() != DataType.Int64) {
                throw invalid("schema must have exactly one primary key field, of type Int64 in this stand-in");
            }
            Coll fresh = new Coll(ids.incrementAndGet(), schema.build(), req.getShardsNum(), req.getConsistencyLevel());
            Coll existing = db(req.getDbName()).putIfAbsent(req.getCollectionName(), fresh);
            // Like Milvus, creating the same collection again with an identical schema is not an error.
            if (existing != null && !existing.schema.equals(fresh.schema)) {
                throw invalid("collection " + req.getCollectionName() + " already exists with a different schema");
            }
            return ok();
        });
    }

    @Override
    public void describeCollection(DescribeCollectionRequest req, StreamObserver<DescribeCollectionResponse> out) {
        answer(out, s -> DescribeCollectionResponse.newBuilder().setStatus(s).build(), () -> {
            Coll c = find(req.getDbName(), req.getCollectionName());
            return DescribeCollectionResponse.newBuilder().setStatus(ok()).setSchema(c.schema).setCollectionID(c.id)
                    .setCollectionName(req.getCollectionName()).setDbName(dbName(req.getDbName()))
                    .setShardsNum(c.shards).setConsistencyLevel(c.consistency).setNumPartitions(1)
                    .setCreatedTimestamp(hybridTs(c.createdMs)).setCreatedUtcTimestamp(c.createdMs).build();
        });
    }

    /** Lists collections; with ShowType.InMemory (the SDK's load poll) loaded ones with their load percentage. */
    @Override
    public void showCollections(ShowCollectionsRequest req, StreamObserver<ShowCollectionsResponse> out) {
        answer(out, s -> ShowCollectionsResponse.newBuilder().setStatus(s).build(), () -> {
            boolean named = req.getCollectionNamesCount() > 0;
            List<Coll> colls = named
                    ? req.getCollectionNamesList().stream().map(name -> find(req.getDbName(), name)).toList()
                    : db(req.getDbName()).values().stream().sorted(Comparator.comparingLong(c -> c.id)).toList();
            ShowCollectionsResponse.Builder res = ShowCollectionsResponse.newBuilder().setStatus(ok());
            for (Coll c : colls) {
                boolean loaded;
                synchronized (c) {
                    loaded = c.loaded;
                }
                if (named || loaded || req.getType() != ShowType.InMemory) {
                    res.addCollectionNames(c.schema.getName()).addCollectionIds(c.id)
                            .addCreatedTimestamps(hybridTs(c.createdMs)).addCreatedUtcTimestamps(c.createdMs)
                            .addInMemoryPercentages(loaded ? 100 : 0).addQueryServiceAvailable(loaded);
                }
            }
            return res.build();
        });
    }

    @Override
    public void loadCollection(LoadCollectionRequest req, StreamObserver<Status> out) {
        answer(out, s -> s, () -> {
            Coll c = find(req.getDbName(), req.getCollectionName());
            synchronized (c) {
                for (FieldSchema f : c.schema.getFieldsList()) {
                    if (f.getDataType() == DataType.FloatVector && !c.indexes.containsKey(f.getName())) {
                        throw new Failure(700, ErrorCode.IndexNotExist,
                                "there is no vector index on field: [" + f.getName() + "], please create index firstly");
                    }
                }
                c.loaded = true; // loading is instant, so the SDK's progress poll sees 100% at once
            }
            return ok();
        });
    }

    @Override
    public void releaseCollection(ReleaseCollectionRequest req, StreamObserver<Status> out) {
        answer(out, s -> s, () -> {
            Coll c = find(req.getDbName(), req.getCollectionName());
            synchronized (c) {
                c.loaded = false;
            }
            return ok();
        });
    }

    @Override
    public void dropCollection(DropCollectionRequest req, StreamObserver<Status> out) {
        answer(out, s -> s, () -> {
            db(req.getDbName()).remove(req.getCollectionName()); // dropping a missing collection is not an error
            return ok();
        });
    }

    // ---------------------------------------------------------------- indexes

    @Override
    public void createIndex(CreateIndexRequest req, StreamObserver<Status> out) {
        answer(out, s -> s, () -> {
            Coll c = find(req.getDbName(), req.getCollectionName());
            FieldSchema f = field(c.schema, req.getFieldName());
            String name = req.getIndexName().isEmpty() ? f.getName() : req.getIndexName();
            synchronized (c) {
                IndexDescription old = c.indexes.get(f.getName());
                if (old == null) { // building is instant: the index is Finished straight away
                    // The index type, metric and other params are stored exactly as sent, with no
                    // checks, whereas real Milvus rejects unknown index types and invalid params.
                    c.indexes.put(f.getName(), IndexDescription.newBuilder().setIndexName(name).setIndexID(ids.incrementAndGet())
                            .setFieldName(f.getName()).addAllParams(req.getExtraParamsList()).setState(IndexState.Finished).build());
                } else if (!old.getIndexName().equals(name) || !old.getParamsList().equals(req.getExtraParamsList())) {
                    throw invalid("at most one distinct index is allowed per field");
                }
            }
            return ok();
        });
    }

    /** The SDK polls this after a sync-mode createIndex until the state is Finished. */
    @Override
    public void describeIndex(DescribeIndexRequest req, StreamObserver<DescribeIndexResponse> out) {
        answer(out, s -> DescribeIndexResponse.newBuilder().setStatus(s).build(), () -> {
            Coll c = find(req.getDbName(), req.getCollectionName());
            DescribeIndexResponse.Builder res = DescribeIndexResponse.newBuilder().setStatus(ok());
            synchronized (c) {
                c.indexes.values().stream().filter(idx -> matches(idx, req.getIndexName(), req.getFieldName()))
                        .forEach(idx -> res.addIndexDescriptions(
                                idx.toBuilder().setIndexedRows(c.rows.size()).setTotalRows(c.rows.size())));
            }
            if (res.getIndexDescriptionsCount() == 0) {
                throw new Failure(700, ErrorCode.IndexNotExist, "index not found[collection=" + req.getCollectionName() + "]");
            }
            return res.build();
        });
    }

    @Override
    public void dropIndex(DropIndexRequest req, StreamObserver<Status> out) {
        answer(out, s -> s, () -> {
            Coll c = find(req.getDbName(), req.getCollectionName());
            synchronized (c) {
                if (c.loaded) {
                    throw invalid("index cannot be dropped, collection is loaded, please release it first");
                }
                c.indexes.values().removeIf(idx -> matches(idx, req.getIndexName(), req.getFieldName()));
            }
            return ok();
        });
    }

    private static boolean matches(IndexDescription idx, String indexName, String fieldName) {
        return (indexName.isEmpty() || idx.getIndexName().equals(indexName))
                && (fieldName.isEmpty() || idx.getFieldName().equals(fieldName));
    }

    // ---------------------------------------------------------------- insert and query

    @Override
    public void insert(InsertRequest req, StreamObserver<MutationResult> out) {
        answer(out, s -> MutationResult.newBuilder().setStatus(s).build(), () -> {
            // Partition names in insert and query requests are ignored and every row goes into one
            // list, unlike real Milvus, which writes to and reads from the partition the request
            // names.
            Coll c = find(req.getDbName(), req.getCollectionName());
            int n = req.getNumRows();
            Map<String, FieldData> given = new LinkedHashMap<>();
            req.getFieldsDataList().forEach(fd -> given.put(fd.getFieldName(), fd));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                rows.add(new LinkedHashMap<>());
            }
            for (FieldSchema f : c.schema.getFieldsList()) {
                FieldData fd = given.remove(f.getName());
                if (f.getAutoID()) {
                    if (fd != null) {
                        throw invalid("the primary key " + f.getName() + " is generated automatically, do not send it");
                    }
                    continue;
                }
                List<Object> values = fd == null || fd.getType() != f.getDataType() ? null : values(fd);
                if (values == null || values.size() != n) {
                    throw invalid("field " + f.getName() + ": expected " + n + " values of type " + f.getDataType());
                }
                for (int i = 0; i < n; i++) {
                    Object v = values.get(i);
                    // Milvus measures max_length in UTF-8 bytes, not characters.
                    if (v instanceof String s && s.getBytes(StandardCharsets.UTF_8).length > param(f, "max_length")) {
                        throw invalid("row " + i + " of field " + f.getName() + " exceeds max length (" + param(f, "max_length") + " bytes)");
                    }
                    if (v instanceof float[] vec && vec.length != param(f, "dim")) {
                        throw invalid("field " + f.getName() + ": vector dimension must be " + param(f, "dim"));
                    }
                    rows.get(i).put(f.getName(), v);
                }
            }
            // This stub ignores the schema's enable_dynamic_field flag and refuses every unknown
            // field, whereas real Milvus with that flag set keeps such fields in its dynamic
            // field.
            if (!given.isEmpty()) {
                throw invalid("unknown fields " + given.keySet());
            }
            FieldSchema pk = c.schema.getFieldsList().stream().filter(FieldSchema::getIsPrimaryKey).findFirst().orElseThrow();
            LongArray.Builder newIds = LongArray.newBuilder();
            MutationResult.Builder res = MutationResult.newBuilder().setStatus(ok()).setInsertCnt(n)
                    .setTimestamp(hybridTs(System.currentTimeMillis()));
            synchronized (c) {
                for (int i = 0; i < n; i++) {
                    if (pk.getAutoID()) {
                        // Auto ids here count up from 1 in each collection, unlike real Milvus,
                        // which hands out large ids from a shared allocator.
                        rows.get(i).put(pk.getName(), c.nextRowId++);
                    }
                    newIds.addData((Long) rows.get(i).get(pk.getName()));
                    res.addSuccIndex(i);
                    c.rows.add(rows.get(i));
                }
            }
            return res.setIDs(IDs.newBuilder().setIntId(newIds)).build();
        });
    }

    @Override
    public void query(QueryRequest req, StreamObserver<QueryResults> out) {
        answer(out, s -> QueryResults.newBuilder().setStatus(s).build(), () -> {
            Coll c = find(req.getDbName(), req.getCollectionName());
            // The SDK passes offset and limit as "offset"/"limit" entries of query_params.
            Map<String, String> params = new LinkedHashMap<>();
            req.getQueryParamsList().forEach(kv -> params.put(kv.getKey(), kv.getValue()));
            long offset = Long.parseLong(params.getOrDefault("offset", "0"));
            long limit = Long.parseLong(params.getOrDefault("limit", "-1"));
            if (limit > 0 && offset + limit > MAX_WINDOW) {
                throw invalid("invalid max query result window, (offset+limit) should be in range [1, " + MAX_WINDOW + "]");
            }
            if (req.getExpr().isBlank() && limit <= 0) {
                throw invalid("empty expression should be used with limit");
            }
            // Output: the primary key (Milvus always returns it), then the requested fields ("*" = all scalars).
            List<FieldSchema> columns = new ArrayList<>();
            c.schema.getFieldsList().stream().filter(FieldSchema::getIsPrimaryKey).forEach(columns::add);
            for (String name : req.getOutputFieldsList()) {
                List<FieldSchema> wanted = !name.equals("*") ? List.of(field(c.schema, name))
                        : c.schema.getFieldsList().stream().filter(f -> f.getDataType() != DataType.FloatVector).toList();
                wanted.stream().filter(f -> !columns.contains(f)).forEach(columns::add);
            }
            Predicate<Map<String, Object>> filter = parseExpr(req.getExpr(), c.schema);
            List<Map<String, Object>> hits;
            synchronized (c) {
                if (!c.loaded) {
                    throw new Failure(101, ErrorCode.UnexpectedError, "collection not loaded[collection=" + c.id + "]");
                }
                // Every insert is visible at once because the consistency level and guarantee
                // timestamp of the request are ignored, whereas real Milvus at Bounded or
                // Eventually consistency may not yet show rows inserted just before the query.
                hits = c.rows.stream().filter(filter).skip(offset).limit(limit > 0 ? limit : Long.MAX_VALUE).toList();
            }
            QueryResults.Builder res = QueryResults.newBuilder().setStatus(ok())
                    .setCollectionName(req.getCollectionName()).setPrimaryFieldName(columns.get(0).getName());
            columns.forEach(f -> res.addFieldsData(column(f, hits)).addOutputFields(f.getName()));
            return res.build();
        });
    }

    /** Values of one insert column as Long, String or float[]; null for a layout the stand-in does not store. */
    private static List<Object> values(FieldData fd) {
        List<Object> list = new ArrayList<>();
        if (fd.getType() == DataType.Int64 && fd.getScalars().hasLongData()) {
            list.addAll(fd.getScalars().getLongData().getDataList());
        } else if (fd.getType() == DataType.VarChar && fd.getScalars().hasStringData()) {
            list.addAll(fd.getScalars().getStringData().getDataList());
        } else if (fd.getType() == DataType.FloatVector && fd.getVectors().hasFloatVector() && fd.getVectors().getDim() > 0) {
            List<Float> flat = fd.getVectors().getFloatVector().getDataList();
            int dim = (int) fd.getVectors().getDim();
            for (int start = 0; start + dim <= flat.size(); start += dim) {
                float[] vec = new float[dim];
                for (int j = 0; j < dim; j++) {
                    vec[j] = flat.get(start + j);
                }
                list.add(vec);
            }
        } else {
            return null;
        }
        return list;
    }

    /** One query result column built from the stored rows. */
    private static FieldData column(FieldSchema f, List<Map<String, Object>> rows) {
        FieldData.Builder fd = FieldData.newBuilder().setType(f.getDataType()).setFieldName(f.getName()).setFieldId(f.getFieldID());
        if (f.getDataType() == DataType.Int64) {
            LongArray.Builder data = LongArray.newBuilder();
            rows.forEach(r -> data.addData((Long) r.get(f.getName())));
            fd.setScalars(ScalarField.newBuilder().setLongData(data));
        } else if (f.getDataType() == DataType.VarChar) {
            StringArray.Builder data = StringArray.newBuilder();
            rows.forEach(r -> data.addData((String) r.get(f.getName())));
            fd.setScalars(ScalarField.newBuilder().setStringData(data));
        } else { // FloatVector
            FloatArray.Builder data = FloatArray.newBuilder();
            rows.forEach(r -> {
                for (float x : (float[]) r.get(f.getName())) {
                    data.addData(x);
                }
            });
            fd.setVectors(VectorField.newBuilder().setDim(param(f, "dim")).setFloatVector(data));
        }
        return fd.build();
    }

    /**
     * Filter for the expressions the app sends: comparisons {@code field op literal} joined by
     * {@code &&} or {@code and}; op is one of == != >= <= > <, the literal an integer or a quoted string.
     */
    private static Predicate<Map<String, Object>> parseExpr(String expr, CollectionSchema schema) {
        Predicate<Map<String, Object>> all = row -> true;
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(expr);
        for (int pos = 0; pos < expr.length() && !expr.isBlank(); pos = m.end()) {
            if (!m.region(pos, expr.length()).lookingAt()) {
                throw badExpr(expr, "unexpected text at position " + pos);
            }
            tokens.add(m.group(1));
        }
        // Real Milvus filter expressions also allow or, not, in, like, parentheses and arithmetic,
        // but here anything beyond plain field-op-literal comparisons joined by && or and fails to
        // parse.
        for (int i = 0; i < tokens.size(); i += 4) {
            if (i + 2 >= tokens.size() || !OPERATORS.contains(tokens.get(i + 1))) {
                throw badExpr(expr, "expected field, comparison operator and value at token " + (i + 1));
            }
            FieldSchema f = field(schema, tokens.get(i));
            String op = tokens.get(i + 1);
            String lit = tokens.get(i + 2);
            Comparable<?> value;
            if (f.getDataType() == DataType.Int64 && lit.matches("-?\\d+")) {
                value = Long.parseLong(lit);
            } else if (f.getDataType() == DataType.VarChar && (lit.startsWith("\"") || lit.startsWith("'"))) {
                value = lit.substring(1, lit.length() - 1).replaceAll("\\\\(.)", "$1");
            } else {
                throw badExpr(expr, "cannot compare field " + f.getName() + " (" + f.getDataType() + ") with " + lit);
            }
            all = all.and(row -> holds(compare(row.get(f.getName()), value), op));
            boolean more = i + 3 < tokens.size();
            if (more && (!(tokens.get(i + 3).equals("&&") || tokens.get(i + 3).equalsIgnoreCase("and")) || i + 4 == tokens.size())) {
                throw badExpr(expr, "expected && or and followed by another comparison after token " + (i + 3));
            }
        }
        return all;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object stored, Comparable literal) {
        return ((Comparable) stored).compareTo(literal);
    }

    private static boolean holds(int cmp, String op) {
        return switch (op) {
            case "==" -> cmp == 0;
            case "!=" -> cmp != 0;
            case ">=" -> cmp >= 0;
            case "<=" -> cmp <= 0;
            case ">" -> cmp > 0;
            default -> cmp < 0;
        };
    }

    // ---------------------------------------------------------------- helpers

    /** Replies with what body computes, or, if it throws a Failure, with that failure's status. */
    private static <T> void answer(StreamObserver<T> out, Function<Status, T> failed, Supplier<T> body) {
        T result;
        try {
            result = body.get();
        } catch (Failure f) {
            result = failed.apply(f.status);
        }
        out.onNext(result);
        out.onCompleted();
    }

    /** The request's db_name if set, else the "dbname" header, else Milvus's "default" database. */
    private static String dbName(String requestDb) {
        String header = DB.get();
        return !requestDb.isEmpty() ? requestDb : header != null && !header.isEmpty() ? header : "default";
    }

    private Map<String, Coll> db(String requestDb) {
        // Any database name comes into being on its first use here, whereas real Milvus answers
        // that a database does not exist unless it was made with CreateDatabase or is the default
        // one.
        return databases.computeIfAbsent(dbName(requestDb), k -> new ConcurrentHashMap<>());
    }

    private Coll find(String requestDb, String name) {
        Coll c = db(requestDb).get(name);
        if (c == null) {
            throw new Failure(100, ErrorCode.CollectionNotExists, "collection not found[collection=" + name + "]");
        }
        return c;
    }

    private static FieldSchema field(CollectionSchema schema, String name) {
        return schema.getFieldsList().stream().filter(f -> f.getName().equals(name)).findFirst()
                .orElseThrow(() -> invalid("field " + name + " not exist"));
    }

    /** A numeric type param such as dim or max_length; Long.MAX_VALUE when absent. */
    private static long param(FieldSchema f, String key) {
        return f.getTypeParamsList().stream().filter(kv -> kv.getKey().equals(key))
                .mapToLong(kv -> Long.parseLong(kv.getValue())).findFirst().orElse(Long.MAX_VALUE);
    }

    /** Milvus hybrid timestamp: physical milliseconds shifted left by 18 logical bits. */
    private static long hybridTs(long millis) {
        return millis << 18;
    }

    private static Status ok() {
        return Status.newBuilder().setCode(0).setErrorCode(ErrorCode.Success).build();
    }

    private static Failure invalid(String reason) {
        return new Failure(1100, ErrorCode.IllegalArgument, reason); // 1100 = ParameterInvalid
    }

    private static Failure badExpr(String expr, String why) {
        return invalid("cannot parse expression: " + expr + ", error: " + why);
    }
}
